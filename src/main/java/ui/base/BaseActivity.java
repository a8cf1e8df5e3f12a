/*
 * Gives the app's screens a shared base that turns in-app broadcasts into method calls. Static
 * send methods fire actions named by the constants below, and a receiver owned by each screen
 * routes every arriving action to an overridable handle method. onCreate applies the saved
 * interface language and then registers that receiver, and onDestroy unregisters it, so a screen
 * receives broadcasts for its whole created life, not only while visible. Handlers for connection
 * and GPS state change static fields in VarApplication and NotificationService. updateTitle then
 * rebuilds the title, its colours and the GPS, connection and dispatch indicators from those
 * fields and the settings store. onResume reloads the shared data sources before that rebuild.
 */
package ui.base;

import app.model.JsonModel;
import app.model.OrderItem;

import app.ui.panels.ButtonLabels;
import app.ui.panels.ResourceIds;
import app.ui.panels.ResourceIdsOne;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import tasks.LogFileTask;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Abstract so that concrete screens supply their own layouts and override only the handlers they
 * need. Most base handlers just write a debug line. The ones that change state or views are
 * finish, connect, disconnect, try-connect, widget, and the three GPS handlers.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, just before the receiver is registered, and stays null until then.
     */
    protected BaseActivity activity;
    /**
     * One static Intent shared by every send method of every instance. Each send replaces it with
     * a fresh Intent before filling it, and no code here reads it outside the send method that
     * just built it.
     */
    private static Intent myIntent;
    /**
     * Application context taken in onCreate. showMessage and exportDebugLog read it, so both need
     * onCreate to have run first.
     */
    protected Context appContext;
    /**
     * The receiver created in registerActionReceiver, kept so that onDestroy can unregister the
     * very same object.
     */
    private BroadcastReceiver br;
    /**
     * Locale built from lang each time the language is applied, in onCreate and again in
     * onConfigurationChanged.
     */
    private Locale locale;
    /**
     * Language code picked in onCreate: the saved preference, or the device language when the
     * preference is "default". onConfigurationChanged builds a Locale from it, so it has to be set
     * before a configuration change arrives.
     */
    private String lang;

    /**
     * Each action is VarApplication.actionPrefix followed by its own suffix, and no two suffixes
     * match, so a broadcast matches at most one branch in the receiver. Adding an action takes
     * three steps: a constant here, an entry in the filter in registerActionReceiver, and a branch
     * in onReceive. Without the filter entry the receiver never sees the broadcast at all.
     */
    public static final String connectTryAction = VarApplication.actionPrefix + "CONNECT_TRY_ACTION";
    public static final String geoPositionAction = VarApplication.actionPrefix + "GEO_POSITION_ACTION";
    public static final String connectAction = VarApplication.actionPrefix + "CONNECT_ACTION";
    public static final String hideAllAction = VarApplication.actionPrefix + "HIDE_ALL";
    public static final String connectErrorAction = VarApplication.actionPrefix + "CONNECT_ERROR_ACTION";
    public static final String detectAction = VarApplication.actionPrefix + "DETECT_ACTION";
    public static final String pingAction = VarApplication.actionPrefix + "PING_ACTION";
    public static final String driverCodeAction = VarApplication.actionPrefix + "DRIVER_CODE_ACTION";
    public static final String phoneAction = VarApplication.actionPrefix + "PHONE_ACTION";
    public static final String authorizedAction = VarApplication.actionPrefix + "AUTHORIZED_ACTION";
    public static final String registerAction = VarApplication.actionPrefix + "REGISTER_ACTION";
    public static final String gpsEnableAction = VarApplication.actionPrefix + "GPS_ENABLE_ACTION";
    public static final String gpsDisableAction = VarApplication.actionPrefix + "GPS_DISABLE_ACTION";
    public static final String gpsLocationAction = VarApplication.actionPrefix + "GPS_LOCATION_ACTION";
    public static final String finishAction = VarApplication.actionPrefix + "FINISH_ACTION";

    public static final String configChangeAction = VarApplication.actionPrefix + "CONFIG_CHANGE_ACTION";
    public static final String widgetAction = VarApplication.actionPrefix + "WIDGET_ACTION";

    public static final String fifoAction = VarApplication.actionPrefix + "FIFO_ACTION";
    public static final String closeSelectedOrderAction = VarApplication.actionPrefix + "CLOSE_SELECTED_ORDER_ACTION";
    public static final String messageAction = VarApplication.actionPrefix + "MESSAGE_ACTION";
    public static final String disconnectAction = VarApplication.actionPrefix + "DISCONNECT_ACTION";

    public static final String jorderAction = VarApplication.actionPrefix + "JORDER_ACTION";
    public static final String parkAction = VarApplication.actionPrefix + "PARK_ACTION";
    public static final String updateOrdersQueueAction = VarApplication.actionPrefix + "UPDATE_ORDERS_QUEUE_ACTION";
    public static final String onlineAction = VarApplication.actionPrefix + "ONLINE_ACTION";
    public static final String orderStatusAction = VarApplication.actionPrefix + "ORDER_STATUS_ACTION";
    public static final String driverGetAction = VarApplication.actionPrefix + "DRIVER_GET";
    public static final String addCarAction = VarApplication.actionPrefix + "ADD_CAR";


    public static final String updateZonesAction = VarApplication.actionPrefix + "UPDATE_ZONES";

    public static final String techStateAction = VarApplication.actionPrefix + "TECH_STATE";

    public static final String needLoginAction = VarApplication.actionPrefix + "NEED_LOGIN";
    public static final String needCarSelectAction = VarApplication.actionPrefix + "NEED_CAR_SELECT";
    public static final String needRegistrationAction = VarApplication.actionPrefix + "NEED_REGISTRATION";

    public static final String historyChangeAction = VarApplication.actionPrefix + "HISTORY_CHANGE";
    public static final String startViewParkAction = VarApplication.actionPrefix + "START_VIEW_PARK";
    public static final String serviceStartedAction = VarApplication.actionPrefix + "SERVICE_STARTED";

     public static final String historyStatisticsChangeAction = VarApplication.actionPrefix + "HISTORY_STATISTICS_CHANGE";
     public static final String balanceChangeAction = VarApplication.actionPrefix + "BALANCE_CHANGE";
     public static final String tarifChangeAction = VarApplication.actionPrefix + "TARIF_CHANGE";
     public static final String tarifLoadAction = VarApplication.actionPrefix + "TARIF_LOAD";

    public static final String waitActivationAction = VarApplication.actionPrefix + "WAIT_ACTIVATION";
    public static final String activationCompleteAction = VarApplication.actionPrefix + "ACTIVATION_COMPLITE";
    public static final String passwordChangeAction = VarApplication.actionPrefix + "PASSWORD_CHANGE";

    public static final String infoTaxometerAction = VarApplication.actionPrefix + "INFO_TAXOMETER";
    public static final String updateAction = VarApplication.actionPrefix + "UPDATE";
    public static final String infoMsgAction = VarApplication.actionPrefix + "INFO_MSG";
    public static final String updateOrdersOnlineAction = VarApplication.actionPrefix + "UPDATE_ORDERS_ONLINE_ACTION";
    public static final String infoMytariffAction = VarApplication.actionPrefix + "INFO_MYTARIFF";
    public static final String infoChatDispetcherAction = VarApplication.actionPrefix + "INFO_CHAT_DISPETCHER";
    public static final String updateChatAction = VarApplication.actionPrefix + "UPDATE_CHAT";
    public static final String updateLogsAction = VarApplication.actionPrefix + "UPDATE_LOGS";
    public static final String infoDebugAction = VarApplication.actionPrefix + "INFO_DEBUG";

    /**
     * Reached through infoDebugAction. The base body is empty, with not even a log line, so only
     * an override gives this broadcast any effect.
     */
    protected void handleInfoDebug(Context paramContext, Intent paramIntent) { }

    /**
     * Senders follow one pattern. They build a new Intent in myIntent, set the action and any
     * extras, limit delivery to this app's package with setPackage, and broadcast it.
     * sendBroadcast returns before any receiver runs, so a caller cannot rely on a handler having
     * acted when the send returns.
     */
    public static void sendDriverGet(Context paramContext) {
         myIntent = new Intent();
         myIntent.setAction(driverGetAction);
         myIntent.setPackage(paramContext.getPackageName());
         paramContext.sendBroadcast(myIntent);
     }

     /**
      * Base version only logs. An override that does not call super drops this log line.
      */
     protected void handleDriverGet(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug( "BaseActivity ABR_DriverGet");
     }

    /**
     * Every created BaseActivity has its own registered receiver, so one call to this method
     * finishes all of them together, visible or in the back stack.
     */
    public static void sendFinish(Context context) {
        VarApplication.logDebug("BaseActivity sendFinishAction");
        myIntent = new Intent();
        myIntent.setAction(finishAction);
        myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);
    }

    /**
     * Goes through the overridden finish below, which logs the instance before finishing as usual.
     */
    protected void handleFinish(Context context, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_Finish");
        finish();
    }

    // SEND GEO
    public static void sendGeoPosition(Context paramContext, String position) {
        // The position string travels in the "position" extra, and an overriding handler reads it
        // under that key.
        VarApplication.logDebug("BaseActivity sendGeoPosition");
        myIntent = new Intent();
        myIntent.putExtra("position", position);
        myIntent.setAction(geoPositionAction);
        myIntent.setPackage(paramContext.getPackageName());
        paramContext.sendBroadcast(myIntent);
    }
    /**
     * The base handler ignores the position extra and only logs.
     */
    protected void handleGeoPosition(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_GeoPosition");
    }


    public static void sendGpsLocation(Context paramContext) {
         myIntent = new Intent();
         myIntent.setAction(gpsLocationAction);
         myIntent.setPackage(paramContext.getPackageName());
         paramContext.sendBroadcast(myIntent);
     }

     /**
      * Sorts the latest fix by comparing gpsAccuracy with NotificationService.speedLimit: at or
      * below the limit gives providerStatus 2, above it gives 3. For example, accuracy 15 with a
      * limit of 20 gives 2, and updateTitle then shows the accuracy with the fix icon; accuracy 40
      * gives 3 and the satellite counts. The title is rebuilt only when the status actually
      * changes, so a run of fixes in the same class does no extra work.
      */
     protected void handleGpsLocation(Context paramContext, Intent paramIntent) {
           if (NotificationService.gpsAccuracy <= NotificationService.speedLimit) {
               if (NotificationService.providerStatus != 2) {
                   NotificationService.providerStatus = 2;
                   updateTitle();
               }
         } else {
             if (NotificationService.providerStatus != 3) {
                 NotificationService.providerStatus = 3;
                 updateTitle();
             }
         }

     }

    public static void sendHideAll(Context context) {
        VarApplication.logDebug("BaseActivity sendConnectAction");
        myIntent = new Intent();
        myIntent.setAction(hideAllAction);
        myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);
    }

    /**
     * Base version only logs; screens that hide their panels on this broadcast must override it.
     */
    protected void handleHideAll(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_HideAll");
    }


    /**
     * The error text goes in the "msg" extra. The base handler ignores it, and an override can
     * read it under that key.
     */
    public static void sendConnectionError(Context context,String message ) {
        VarApplication.logDebug("BaseActivity sendConnectionErrorAction");
        myIntent = new Intent();
        myIntent.putExtra("msg",message);
        myIntent.setAction(connectErrorAction);
        myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);
    }

    protected void handleConnectionError(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_ConnectionError");
    }


    /**
     * Pairs with handleConnect, which marks socketConnected as 1 in every live screen that
     * receives the broadcast.
     */
    public static void sendConnect(Context context) {
        VarApplication.logDebug("BaseActivity sendConnectAction");
        myIntent = new Intent();
        myIntent.setAction(connectAction);
        myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);
    }

    /**
     * socketConnected = 1 is what updateTitle later reads to show the connected icon. Setting the
     * icon here as well updates the screen without waiting for a full title refresh.
     */
    protected void handleConnect(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_Connect");
        VarApplication.socketConnected = 1;
        // A layout with no connectionIcon view still gets the state change; only the immediate
        // icon swap is skipped.
        ImageView connectionIcon = findViewById(ResourceIdsOne.connectionIcon);
        if (connectionIcon != null) {
            connectionIcon.setImageResource(ResourceIds.icConnectionOn);
        }
    }

    /**
     * A null context is accepted here: the intent is built but nothing is sent.
     */
    public static void sendDisconnect(Context paramContext) {
         myIntent = new Intent();
         myIntent.setAction(disconnectAction);
         if (paramContext != null) {
             myIntent.setPackage(paramContext.getPackageName());
             paramContext.sendBroadcast(myIntent);
         }
     }

     /**
      * Mirror of handleConnect. It sets socketConnected to 0, which updateTitle maps to the off
      * icon, and swaps the icon right away when the layout has one.
      */
     protected void handleDisconnect(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug( "BaseActivity ABR_Disconnect");
         VarApplication.socketConnected = 0;
         ImageView connectionIcon = findViewById(ResourceIdsOne.connectionIcon);
           if (connectionIcon != null) {
             connectionIcon.setImageResource(ResourceIds.icConnectionOff);
           }
     }


     protected void handleDetect(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug( "BaseActivity ABR_Detect");
     }

     /**
      * The ping payload travels as a string in the "json" extra.
      */
     public static void sendPing(Context paramContext, String json) {
        VarApplication.logDebug("BaseActivity sendPingAction");
        myIntent = new Intent();
        myIntent.putExtra("json", json);
        myIntent.setAction(pingAction);
        myIntent.setPackage(paramContext.getPackageName());
        paramContext.sendBroadcast(myIntent);
    }

    /**
     * Base version ignores the json extra and only logs.
     */
    protected void handlePing(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_Ping");
    }

     protected void handleDriverCode(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug( "BaseActivity ABR_DriverCode");
     }

     protected void handlePhone(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug( "BaseActivity ABR_Phone");
     }


     protected void handleAuthorized(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_Authorized");
     }

     protected void handleRegister(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_Register");
     }


    public static void sendMessage(Context paramContext) {
       VarApplication.logDebug("BaseActivity sendMessageAction");
       myIntent = new Intent();
       myIntent.setAction(messageAction);
       myIntent.setPackage(paramContext.getPackageName());
        paramContext.sendBroadcast(myIntent);
     }

     protected void handleMessage(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_Message");
     }



    /**
     * Goes to every live screen; the base handler only logs, so any reaction to the change comes
     * from overrides.
     */
    public static void sendConfigChange(Context context) {
         VarApplication.logDebug("BaseActivity sendFinishAction");
         myIntent = new Intent();
         myIntent.setAction(configChangeAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleConfigChange(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_Config_Change");
     }


     protected void handleJOrder(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_JOrder");
     }


    public static void sendCloseSelectedOrder(Context context) {
        VarApplication.logDebug("BaseActivity sendCloseSelectedOrderAction");
        myIntent = new Intent();
        myIntent.setAction(closeSelectedOrderAction);
        myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);
    }

    protected void handleCloseSelectedOrder(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_CloseSelectedOrder");
    }



  /**
   * Sends no extras, so handlers must read park state from shared fields such as
   * VarApplication.parkId rather than from the intent.
   */
  public static void sendPark(Context context) {
         myIntent = new Intent();
         myIntent.setAction(parkAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handlePark(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug("BaseActivity ABR_Park");
    }


  public static void sendOrderStatus(Context context) {
        VarApplication.logDebug("BaseActivity sendOrderStatusAction");
        myIntent = new Intent();
        myIntent.setAction(orderStatusAction);
        myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);
     }

     protected void handleOrderStatus(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_OrderStatus");
    }


  /**
   * Carries the order twice: as an id read from the model's "id" field, with 0 when absent, and as
   * the model's full toString text. A receiver thus gets the id without parsing the text. order
   * must be non-null, because getInt is called on it before anything is sent.
   */
  public static void sendOnlineOrder(Context context, JsonModel order) {
     VarApplication.logDebug("BaseActivity sendOnlineAction");
     myIntent = new Intent();
     myIntent.setAction(onlineAction);
     myIntent.setPackage(context.getPackageName());
     myIntent.putExtra("order_id", order.getInt("id",0));
     myIntent.putExtra("order_text", order.toString());
        context.sendBroadcast(myIntent);
     }

   protected void handleOnline(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_Online");
   }

   public static void sendUpdateOrdersQueue(Context context) {
       myIntent = new Intent();
         myIntent.setAction(updateOrdersQueueAction);
         myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);
   }

   protected void handleUpdateOrdersQueue(Context paramContext, Intent paramIntent) {
       VarApplication.logDebug("BaseActivity ABR_Update_Orders_Queue");
   }

  /**
   * The count goes as a string in the "count" extra. Its action, updateOrdersOnlineAction, is
   * routed to handleUpdateOrdersOnline.
   */
  public static void sendOnlineOrdersInfo(Context context, String count) {
     VarApplication.logDebug("BaseActivity sendInfoOnlineOrders");
     myIntent = new Intent();
     myIntent.putExtra("count", count);
     myIntent.setAction(updateOrdersOnlineAction);
     myIntent.setPackage(context.getPackageName());
     context.sendBroadcast(myIntent);
   }

     protected void handleAddCar(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug( "BaseActivity ABR_AddCar");
     }

   public static void sendUpdateZones(Context context) {
         VarApplication.logDebug("BaseActivity sendUpdateZones");
         myIntent = new Intent();
         myIntent.setAction(updateZonesAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleUpdateZones(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_UpdateZones");
     }




  /**
   * techStateAction is routed to handleWaitPhoto, not to a handler named after the action, so an
   * override for this broadcast belongs there.
   */
  public static void sendTechState(Context context) {
         VarApplication.logDebug( "BaseActivity sendTechState");
         myIntent = new Intent();
         myIntent.setAction(techStateAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
    }

    /**
     * Receives the techStateAction broadcasts that sendTechState fires; the base version only
     * logs.
     */
    protected void handleWaitPhoto(Context paramContext, Intent paramIntent) {
           VarApplication.logDebug("BaseActivity ABR_WaitPhoto");
        }

    public static void sendNeedCarSelect(Context context) {
         VarApplication.logDebug( "BaseActivity sendNeedCarSelectAction");
         myIntent = new Intent();
         myIntent.setAction(needCarSelectAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleNeedCarSelect(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_NeedCarSelect");
     }

    /**
     * Sends no extras; the matching handler decides how the screen reacts, and the base one only
     * logs.
     */
    public static void sendNeedLogin(Context context) {
         VarApplication.logDebug( "BaseActivity sendNeedLogin");
         myIntent = new Intent();
         myIntent.setAction(needLoginAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleNeedLogin(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug("BaseActivity ABR_NeedLogin");
     }

     protected void handleNeedRegistration(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug("BaseActivity ABR_NeedRegistration");
     }


  /**
   * Paired with handleHistoryChange. sendHistoryStatisticsChange below uses a separate action, so
   * a screen that shows both must override both handlers.
   */
  public static void sendHistoryChange(Context context) {
          VarApplication.logDebug( "BaseActivity sendHistoryChange");
          myIntent = new Intent();
          myIntent.setAction(historyChangeAction);
          myIntent.setPackage(context.getPackageName());
          context.sendBroadcast(myIntent);
     }

     protected void handleHistoryChange(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_HistoryChange");
     }

  public static void sendStartViewPark(Context context) {
          VarApplication.logDebug("BaseActivity sendStartViewPark");
          myIntent = new Intent();
          myIntent.setAction(startViewParkAction);
          myIntent.setPackage(context.getPackageName());
          context.sendBroadcast(myIntent);
   }
    protected void handleStartViewPark(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_StartViewPark");
     }


  public static void sendServiceStarted(Context context) {
          myIntent = new Intent();
          myIntent.setAction(serviceStartedAction);
          myIntent.setPackage(context.getPackageName());
          context.sendBroadcast(myIntent);
     }

     protected void handleServiceStarted(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_ServiceStarted");
     }


  public static void sendHistoryStatisticsChange(Context context) {
          VarApplication.logDebug("BaseActivity sendHistoryStatisticsChange");
          myIntent = new Intent();
          myIntent.setAction(historyStatisticsChangeAction);
          myIntent.setPackage(context.getPackageName());
          context.sendBroadcast(myIntent);
     }

     protected void handleHistoryStatisticsChange(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_HistoryStatisticsChange");
     }


 /**
  * Sends no extras and writes no log line, unlike most senders.
  */
 public static void sendBalanceChange(Context context) {
          myIntent = new Intent();
          myIntent.setAction(balanceChangeAction);
          myIntent.setPackage(context.getPackageName());
          context.sendBroadcast(myIntent);
     }

     protected void handleBalanceChange(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_BalanceChange");
     }

    public static void sendTarifChange(Context context) {
          myIntent = new Intent();
          myIntent.setAction(tarifChangeAction);
          myIntent.setPackage(context.getPackageName());
          context.sendBroadcast(myIntent);
     }

     protected void handleTarifChange(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_TarifChange");
     }

   public static void sendTarifLoad(Context context) {
          myIntent = new Intent();
          myIntent.setAction(tarifLoadAction);
          myIntent.setPackage(context.getPackageName());
          context.sendBroadcast(myIntent);
     }

     protected void handleTarifLoad(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_TarifLoad");
     }

     protected void handleWaitActivation(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug("BaseActivity ABR_WaitActivation");
     }

     protected void handleActivationComplete(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_ActivationComplite");
   }

     protected void handlePasswordChanged(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_PasswordChanged");
   }

   public static void sendInfoTaxometer(Context context) {
         myIntent = new Intent();
         myIntent.setAction(infoTaxometerAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleInfoTaxometer(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_InfoTaxometer");
     }


   public static void sendUpdate(Context context) {
         VarApplication.logDebug("BaseActivity sendUpdate");
         myIntent = new Intent();
         myIntent.setAction(updateAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleUpdate(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug("BaseActivity ABR_Update");
     }

   /**
    * Both strings go as extras, "message" and "method". The message text also goes to the debug
    * log in full.
    */
   public static void sendInfoMsg(Context context, String msg,String method) {
         VarApplication.logDebug("BaseActivity sendInfoMsg "+msg);
         myIntent = new Intent();
         myIntent.putExtra("message", msg);
         myIntent.putExtra("method", method);
         myIntent.setAction(infoMsgAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleInfoMsg(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_InfoMsg");
     }

   /**
    * Extra keys differ from the parameter names. The tariff JSON goes under "jtarif" and the
    * distance string under "tariff", so a handler must read exactly these keys.
    */
   public static void sendMytariff(Context context, String tariffJSON,String distance) {
         VarApplication.logDebug("BaseActivity sendMytarif");
         myIntent = new Intent();
         myIntent.putExtra("jtarif", tariffJSON);
         myIntent.putExtra("tariff", distance);
         myIntent.setAction(infoMytariffAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleInfoMytariff(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_InfoMytarif");
     }

   /**
    * The chat text travels in the "text" extra.
    */
   public static void sendInfoChatDispetcher(Context context, String text) {
         VarApplication.logDebug("BaseActivity sendInfoChatDispetcher");
         myIntent = new Intent();
         myIntent.putExtra("text", text);
         myIntent.setAction(infoChatDispetcherAction);
         myIntent.setPackage(context.getPackageName());
         context.sendBroadcast(myIntent);
     }

     protected void handleInfoChatDispetcher(Context paramContext, Intent paramIntent) {
          VarApplication.logDebug("BaseActivity ABR_InfoChatDispetcher");
     }


     /**
      * The log line comes before the null check, so a null context still logs but sends nothing.
      * show_last_msg travels as a boolean extra under the same name.
      */
     public static void sendUpdateChat(Context context, boolean show_last_msg) {
             VarApplication.logDebug("BaseActivity sendUpdateChat");
            if (context == null){
                return;
            }
          myIntent = new Intent();
          myIntent.putExtra("show_last_msg", show_last_msg);
          myIntent.setAction(updateChatAction);
          myIntent.setPackage(context.getPackageName());
          context.sendBroadcast(myIntent);

     }

     /**
      * Empty hook; the base ignores updateChatAction, including its show_last_msg flag.
      */
     protected void handleUpdateChat(Context paramContext, Intent paramIntent) { }


     /**
      * Returns without sending when context is null.
      */
     public static void sendUpdateLogs(Context context) {
        if (context == null){
            return;
        }
        myIntent = new Intent();
        myIntent.setAction(updateLogsAction);
        myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);
     }
        /**
         * Empty hook for updateLogsAction; only an override does anything with it.
         */
        protected void handleUpdateLogs(Context paramContext, Intent paramIntent) { }





    /**
     * Builds one filter holding all 52 actions declared above and one receiver for them. It is
     * called from onCreate and paired with unregisterActionReceiver in onDestroy.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(geoPositionAction);
        filter.addAction(connectTryAction);
        filter.addAction(connectAction);
        filter.addAction(hideAllAction);
        filter.addAction(connectErrorAction);
        filter.addAction(detectAction);
        filter.addAction(pingAction);
        filter.addAction(driverCodeAction);
        filter.addAction(phoneAction);
        filter.addAction(registerAction);
        filter.addAction(authorizedAction);
        filter.addAction(gpsEnableAction);
        filter.addAction(gpsDisableAction);
        filter.addAction(gpsLocationAction);
        filter.addAction(finishAction);
        filter.addAction(configChangeAction);
        filter.addAction(widgetAction);
        filter.addAction(fifoAction);
        filter.addAction(closeSelectedOrderAction);
        filter.addAction(messageAction);
        filter.addAction(disconnectAction);
        filter.addAction(jorderAction);
        filter.addAction(parkAction);
        filter.addAction(updateOrdersQueueAction);
        filter.addAction(onlineAction);
        filter.addAction(orderStatusAction);
        filter.addAction(driverGetAction);
        filter.addAction(addCarAction);
        filter.addAction(updateZonesAction);
        filter.addAction(updateAction);
        filter.addAction(needLoginAction);
        filter.addAction(techStateAction);
        filter.addAction(needCarSelectAction);
        filter.addAction(needRegistrationAction);
        filter.addAction(waitActivationAction);
        filter.addAction(passwordChangeAction);
        filter.addAction(activationCompleteAction);
        filter.addAction(startViewParkAction);
        filter.addAction(serviceStartedAction);
        filter.addAction(historyChangeAction);
        filter.addAction(historyStatisticsChangeAction);
        filter.addAction(balanceChangeAction);
        filter.addAction(tarifChangeAction);
        filter.addAction(tarifLoadAction);
        filter.addAction(infoTaxometerAction);
        filter.addAction(infoMsgAction);
        filter.addAction(updateOrdersOnlineAction);
        filter.addAction(infoMytariffAction);
        filter.addAction(infoChatDispetcherAction);
        filter.addAction(updateChatAction);
        filter.addAction(updateLogsAction);
        filter.addAction(infoDebugAction);

        // onReceive checks the action against each constant with independent if statements.
        // Because no two action strings are equal, at most one handler runs per broadcast. A
        // receiver registered without a Handler runs on the main thread, so handlers may touch
        // views directly.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(BaseActivity.connectErrorAction)){
                    handleConnectionError(context, intent);
                }

                if (intent.getAction().equals(BaseActivity.connectTryAction)) {
                    handleTryConnect(context, intent);
                }

                if (intent.getAction().equals(BaseActivity.geoPositionAction)) {
                    handleGeoPosition(context, intent);
                }

                if (intent.getAction().equals(BaseActivity.connectAction)) {
                    handleConnect(context, intent);
                }

                if (intent.getAction().equals(BaseActivity.hideAllAction)) {
                    handleHideAll(context, intent);
                }

                if (intent.getAction().equals(disconnectAction)) {
                     handleDisconnect(context, intent);
                 }

                if (intent.getAction().equals(detectAction)) {
                    handleDetect(context, intent);

                }

                if (intent.getAction().equals(driverCodeAction)) {
                    handleDriverCode(context, intent);
                }

                if (intent.getAction().equals(pingAction)) {
                    handlePing(context, intent);
                }

                if (intent.getAction().equals(phoneAction)) {
                     handlePhone(context, intent);
                 }

                if (intent.getAction().equals(authorizedAction)) {
                    handleAuthorized(context, intent);
                 }

                if (intent.getAction().equals(needLoginAction)) {
                    handleNeedLogin(context, intent);
                }

                // techStateAction goes to handleWaitPhoto.
                if (intent.getAction().equals(techStateAction)) {
                    handleWaitPhoto(context, intent);
                }

                if (intent.getAction().equals(needCarSelectAction)) {
                    handleNeedCarSelect(context, intent);
                 }

                if (intent.getAction().equals(driverGetAction)) {
                    handleDriverGet(context, intent);
                 }

                if (intent.getAction().equals(addCarAction)) {
                    handleAddCar(context, intent);
                 }

                if (intent.getAction().equals(updateZonesAction)) {
                    handleUpdateZones(context, intent);
                }

                if (intent.getAction().equals(needRegistrationAction)) {
                     handleNeedRegistration(context, intent);
                 }

                if (intent.getAction().equals(waitActivationAction)) {
                    handleWaitActivation(context, intent);
                 }

                if (intent.getAction().equals(activationCompleteAction)) {
                    handleActivationComplete(context, intent);
                 }


                if (intent.getAction().equals(BaseActivity.passwordChangeAction)) {
                     handlePasswordChanged(context, intent);
                 }

                if (intent.getAction().equals(registerAction)) {
                     handleRegister(context, intent);
                 }



                if (intent.getAction().equals(BaseActivity.gpsEnableAction)) {
                     handleGpsEnable(context, intent);
                  }

                if (intent.getAction().equals(BaseActivity.gpsDisableAction)) {
                    handleGpsDisable(context, intent);
                }

                if (intent.getAction().equals(BaseActivity.gpsLocationAction)) {
                    handleGpsLocation(context, intent);
                 }


                if (intent.getAction().equals(finishAction)) {
                    handleFinish(context, intent);
                }

                if (intent.getAction().equals(configChangeAction)) {
                    handleConfigChange(context, intent);
                }
                  // A widget broadcast opens the main screen through handleWidget.
                  if (intent.getAction().equals(widgetAction)) {
                    handleWidget(context, intent);
                }
                if (intent.getAction().equals(fifoAction)) {
                    handleFifo(context, intent);
                }

                if (intent.getAction().equals(closeSelectedOrderAction)) {
                    handleCloseSelectedOrder(context, intent);
                }

                if (intent.getAction().equals(messageAction)) {
                    handleMessage(context, intent);
                }
                if (intent.getAction().equals(parkAction)) {
                    handlePark(context, intent);
                }
                // updateOrdersOnlineAction is the action that sendOnlineOrdersInfo fires.
                if (intent.getAction().equals(updateOrdersOnlineAction)) {
                    handleUpdateOrdersOnline(context, intent);
                }
                if (intent.getAction().equals(updateOrdersQueueAction)) {
                    handleUpdateOrdersQueue(context, intent);
                }

                if (intent.getAction().equals(jorderAction)) {
                    handleJOrder(context, intent);
                }

                if (intent.getAction().equals(onlineAction)) {
                    handleOnline(context, intent);
                }
                if (intent.getAction().equals(orderStatusAction)) {
                    handleOrderStatus(context, intent);
                }
                if (intent.getAction().equals(infoTaxometerAction)) {
                    handleInfoTaxometer(context, intent);
                }

                if (intent.getAction().equals(updateAction)) {
                    handleUpdate(context, intent);
                }
                if (intent.getAction().equals(infoMsgAction)) {
                    handleInfoMsg(context, intent);
                }
                if (intent.getAction().equals(infoMytariffAction)) {
                    handleInfoMytariff(context, intent);
                }
                if (intent.getAction().equals(infoChatDispetcherAction)) {
                    handleInfoChatDispetcher(context, intent);
                }
                if (intent.getAction().equals(updateChatAction)) {
                    handleUpdateChat(context, intent);
                }
               if (intent.getAction().equals(updateLogsAction)) {
                    handleUpdateLogs(context, intent);
                }
                if (intent.getAction().equals(infoDebugAction)) {
                    handleInfoDebug(context, intent);
                }

                if (intent.getAction().equals(historyChangeAction)) {
                    handleHistoryChange(context, intent);
                }
                if (intent.getAction().equals(serviceStartedAction)) {
                    handleServiceStarted(context, intent);
                }
                if (intent.getAction().equals(startViewParkAction)) {
                    handleStartViewPark(context, intent);
                }
                if (intent.getAction().equals(historyStatisticsChangeAction)) {
                    handleHistoryStatisticsChange(context, intent);
                }
                if (intent.getAction().equals(balanceChangeAction)) {
                    handleBalanceChange(context, intent);
                }
                if (intent.getAction().equals(tarifChangeAction)) {
                    handleTarifChange(context, intent);
                }
                if (intent.getAction().equals(tarifLoadAction)) {
                    handleTarifLoad(context, intent);
                }

            }
        };

        // From API 33 (TIRAMISU) on, a dynamic receiver must say whether it is exported.
        // NOT_EXPORTED keeps these actions internal to the app. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(br, filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(br, filter);
        }

    }

    /**
     * Must run once for each registration; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void unregisterActionReceiver() {
        unregisterReceiver(br);
    }



    /**
     * Base version only logs; the fifo broadcast carries no meaning here unless a subclass
     * overrides this.
     */
    protected void handleFifo(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_Fifo");
    }


    /**
     * Marks GPS as on but not yet fixed: status 1, which updateTitle shows with the on label and
     * the search icon. The title is rebuilt only on a change.
     */
    protected void handleGpsEnable(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug("BaseActivity ABR_GpsEnable");
           if (NotificationService.providerStatus != 1) {
            NotificationService.providerStatus = 1;
            updateTitle();
         }
    }

    /**
     * Status 0 is shown by updateTitle with the off label and icon. Like the enable case, it
     * refreshes only when the status changes.
     */
    protected void handleGpsDisable(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug("BaseActivity ABR_GpsDisable");
         if (NotificationService.providerStatus != 0) {
            NotificationService.providerStatus = 0;
            updateTitle();
         }
    }


    /**
     * resId must name a string resource; getString throws Resources.NotFoundException otherwise.
     */
    public void showMessageById(int resId) {
        showMessage(getString(resId));
    }
    /**
     * Relies on appContext from onCreate, so it is usable from any handler once the screen is
     * created.
     */
    public void showMessage(String str) {
        VarApplication.logDebug("showMessage: "+str);
        // Uses the application context so the toast does not hold on to this activity.
        Toast midToast =  Toast.makeText(appContext, str, Toast.LENGTH_SHORT);
        midToast.setGravity(Gravity.BOTTOM,0,DensityUtils.dpToPx(appContext,70));
        midToast.show();
    }


    /**
     * Both paths return 0. The log file is named after the current month and day, zero-padded:
     * month 3 and day 5 give "03-05.txt" inside filesDir/taxiapp/debug/. LogFileTask is then
     * handed that file and executed.
     */
    public int exportDebugLog() {

        File fileDirectory  = new File(appContext.getFilesDir().getAbsolutePath()+"/taxiapp/debug/");

        // With no debug directory there is nothing to export, and no task is started.
        if (!fileDirectory.exists()){
            return 0;
        }

        Calendar cal = Calendar.getInstance();
        // SimpleDateFormat without an explicit locale uses the default locale, which onCreate sets
        // from lang.
        DateFormat dateFormat = new SimpleDateFormat("MM-dd");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String fileName = dateFormat.format(cal.getTime())+".txt";
        String timeStamp = timeFormat.format(cal.getTime());
        File logFile = new File(fileDirectory.getAbsolutePath()+"/"+fileName);
        LogFileTask eTaskLog = new LogFileTask(logFile);
        eTaskLog.execute();
        return 0;
    }


    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // setFlags replaces any existing flags with NO_ANIMATION alone, so the switch to cls
        // happens without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Every finish, whether from handleFinish or any ordinary call, leaves a log line naming
        // the instance.
        VarApplication.logDebug("BaseActivity finish() "+this.toString());
        super.finish();
    }



    /**
     * The title depends on three things. First, whether the user is authorized. Then parkId:
     * below 0 is blocked, 0 means parkStatus picks the label, and above 0 is taken as a zone id.
     * Finally, sock_authorized == "0" overrides everything above it.
     */
    public void updateTitle() {
        // authorized is kept as the string "1" or "0", and a missing value counts as not
        // authorized.
        if (VarApplication.settings.getStringOrDefault("authorized", "0").equals("1")) {
            if (VarApplication.parkId < 0) { // заблокирован
                // A negative parkId shows the blocked label whatever parkStatus holds.
                setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Заблокирован");
            } else if (VarApplication.parkId == 0) { // не заблокирован
                // parkStatus values 1 through 10 each append their own fixed label after the
                // account title; other values fall to the default case.
                switch (VarApplication.parkStatus) {
                    case 1:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Свободен");
                        break;
                    case 2:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Кофе");
                        break;
                    case 3:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Дома");
                        break;
                    case 4:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Оштрафован");
                        break;
                    case 5:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Занят");
                        break;
                    case 6:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - В работе");
                        break;
                    case 7:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Пополните счёт");
                        break;
                    case 8:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Фото отчёт");
                        break;
                    case 9:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Снят по графику");
                        break;
                    case 10:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - Билет");
                        break;
                    // An unknown parkStatus shows its raw number, so new statuses still display
                    // something.
                    default:
                        setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "") + " - " + VarApplication.parkStatus);
                }
            } else if (VarApplication.parkId > 0) { // на стоянке

                // The zone is looked up by parkId as a string id. For example, parkId 12
                // looks up "12".
                OrderItem zone = VarApplication.parkSource.findByParkId(String.valueOf(VarApplication.parkId));
                if (zone != null) {
                    // When park_on is 0, the queue position is hidden: show_parkings 1 gives a
                    // fixed label, and anything else gives the zone name alone. Any other park_on
                    // value, the default 1 included, adds the queue position and the offer count.
                    if (VarApplication.settings.getIntOrDefault("park_on", 1) == 0) {
                        if (VarApplication.settings.getIntOrDefault("show_parkings", 0) == 1) {
                            setTitle("Свободен");
                        } else {
                            setTitle(" " + zone.getName());
                        }
                    } else {
                        // Example: zone "Center", queuePosition 2 and offerCounter 5 give " Center
                        // 2-й - " followed by offerCounter formatted by Formats.formatNumber.
                        setTitle(" " + zone.getName() + " " + VarApplication.queuePosition + "-й - " + Formats.formatNumber(VarApplication.offerCounter));
                    }
                } else {
                    // parkSource has no zone for this id, so the title shows the raw id and the
                    // f_park setting is reset to "0".
                    setTitle(" Стоянки не загружены! " + VarApplication.parkId);
                    VarApplication.settings.setString("f_park", "0");
                }
            }
        } else {
            // Not authorized: only the account title is shown, with an empty default.
            setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", ""));
        }

        // This check runs after every branch above. When the socket session is not authorized, it
        // replaces the title with the account title, or with a prompt text when account_title is
        // unset, unlike the empty default used above.
        if (VarApplication.settings.getStringOrDefault("sock_authorized", "0").equals("0")) {
            setTitle(" " + VarApplication.settings.getStringOrDefault("account_title", "Подключитесь к системе!"));
        }

        // Layouts without titleText skip all the coloring. When titleText exists, statusIcon is
        // assumed to exist too, and it is used without a null check in the 0, 1 and >1 branches.
        TextView tView = findViewById(ResourceIdsOne.titleText);
        if (tView != null) {
            ImageView statusIcon = findViewById(ResourceIdsOne.statusIcon);
            // Copies the final window title into the custom title view, so the shown text matches
            // whichever branch above set it last.
            tView.setText(getTitle());
            // Colours follow parkId even when the user is not authorized. Below 0 is red with the
            // icon left as it was, 0 is grey with the idle icon, 1 is handled below, and above 1
            // depends on parkStatus.
            if (VarApplication.parkId < 0) {
                tView.setTextColor(Color.RED);
            } else if (VarApplication.parkId == 0) {
                tView.setTextColor(Color.GRAY);
                statusIcon.setImageResource(ResourceIds.icStatusIdle);
            } else if (VarApplication.parkId == 1) {
                // At parkId 1, the color depends on whether a last order exists. The icon is
                // changed only when there is none.
                if (VarApplication.lastOrder == null) {
                    tView.setTextColor(Color.rgb(255, 200, 55));
                    statusIcon.setImageResource(ResourceIds.icStatusWaiting);
                } else {
                    tView.setTextColor(Color.rgb(255, 55, 55));
                }
            } else if (VarApplication.parkId > 1) {
                // parkStatus 2 at a parkId above 1 shows yellow with the waiting icon; any other
                // status shows green with the active icon.
                if (VarApplication.parkStatus == 2) {
                    tView.setTextColor(Color.YELLOW);
                    statusIcon.setImageResource(ResourceIds.icStatusWaiting);
                } else {
                    tView.setTextColor(Color.rgb(100, 255, 100));
                    statusIcon.setImageResource(ResourceIds.icStatusActive);
                }
            }
            // onlineUserCount is written to tariffIdText only when it is not "0", so a count that
            // drops back to "0" leaves the previous text showing.
            if (!"0".equals(VarApplication.onlineUserCount)) {
                ((TextView) findViewById(ResourceIdsOne.tariffIdText)).setText(VarApplication.onlineUserCount);
            }
        }


        // One try covers every indicator below. An exception stops the remaining updates and is
        // printed, while the title changes above are already applied.
        try {
            tView = findViewById(ResourceIdsOne.gpsText);
            ImageView gpsIcon = findViewById(ResourceIdsOne.gpsIcon);
            ImageView dispatchIcon = findViewById(ResourceIdsOne.dispatchIcon);
            ImageView connectionIcon = findViewById(ResourceIdsOne.connectionIcon);

        // Layouts without a connection icon end here, so their GPS text and dispatch icon are not
        // touched either.
        if (connectionIcon == null) {
            return;
        }



        // подключение к центрру
            if (VarApplication.socketConnected == 0) {
                // socketConnected values other than 0 and 1 leave the icon as it was.
                connectionIcon.setImageResource(ResourceIds.icConnectionOff);
            } else if (VarApplication.socketConnected == 1) {
                connectionIcon.setImageResource(ResourceIds.icConnectionOn);
            }


                // The GPS text and icon change only when both views exist, and providerStatus
                // values outside 0 to 3 leave them untouched. Statuses 0 and 1 come from
                // handleGpsDisable and handleGpsEnable, 2 and 3 from handleGpsLocation.
                if (tView != null) {
                    if (gpsIcon != null) {
                        switch (NotificationService.providerStatus) {
                            case 0:
                                tView.setText(ButtonLabels.gpsOffLabel);
                                gpsIcon.setImageResource(ResourceIds.icGpsOff);
                                break;
                            case 1:
                                tView.setText(ButtonLabels.gpsOnLabel);
                                gpsIcon.setImageResource(ResourceIds.icGpsSearch);
                                break;
                            case 2:
                                tView.setText(NotificationService.gpsAccuracy + "м");
                                gpsIcon.setImageResource(ResourceIds.icGpsFix);
                                break;
                            case 3:
                                // Status 3 shows both satellite figures, satelliteCount then
                                // satellitesUsed, joined by a slash.
                                tView.setText("sat " + NotificationService.satelliteCount + "/" + NotificationService.satellitesUsed);
                                gpsIcon.setImageResource(ResourceIds.icGpsSearch);
                                break;
                        }
                    }
                }

            // The dispatch icon shows only while dispatchCount is positive. GONE, rather than
            // INVISIBLE, also frees its space in the layout.
            if (VarApplication.dispatchCount > 0) {
                dispatchIcon.setVisibility(View.VISIBLE);
            } else {
                dispatchIcon.setVisibility(View.GONE);
            }
        } catch(Exception e) {
                e.printStackTrace();
        }

    }





    protected void handleWidget(Context paramContext, Intent paramIntent) {
        VarApplication.logDebug( "BaseActivity ABR_Widget");
        // Each live screen that receives the widget broadcast runs this, starting ActivityMain
        // without animation.
        openActivity(ActivityMain.class);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        VarApplication.logDebug( "BaseActivity onConfigurationChanged");

        // Applies lang again after the configuration change, so resources keep using the chosen
        // language rather than the locale carried in the new configuration. Depends on lang having
        // been set in onCreate.
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The new Configuration holds only the locale. Passing null display metrics leaves the
        // current metrics in place.
        getBaseContext().getResources().updateConfiguration(config, null);

    }


    protected void handleUpdateOrdersOnline(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug( "BaseActivity ABR_Update_Orders_Online");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set. Calling it first, even
        // before super.onCreate, keeps it ahead of a subclass's setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        VarApplication.logDebug("BaseActivity onCreate");

        appContext = getApplicationContext(); // получить context

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "default" means follow the device's language.
        lang = sPref.getString("lang", "default");
        // For example, a saved "default" on a device set to English becomes "en".
        if (lang.equals("default")) {
            lang = getResources().getConfiguration().locale.getLanguage(); // опрделить локализацию приложения
        }


        // сменим язык интерфейса на указанный
        locale = new Locale(lang);
        // Sets the JVM default locale and updates the base context's resources, so later string
        // lookups and default-locale formatting, such as in exportDebugLog, use lang.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);


        activity = this;
        // The receiver stays registered from here until onDestroy, so broadcasts reach this screen
        // while it is paused or stopped as well.
        registerActionReceiver();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so each created screen unregisters its own
        // receiver exactly once.
        unregisterActionReceiver();
    }

    @Override
    protected void onPause() {
        // The widget is shown over other apps while any app screen is paused and hidden again on
        // resume. It is skipped while the app context is still null.
        if (VarApplication.appContext != null) {
            NotificationService.sendShowWidget(VarApplication.appContext);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (VarApplication.appContext != null) {
            NotificationService.sendHideWidget(VarApplication.appContext);
        }

        // The six shared sources are reloaded before updateTitle, so the title is built from
        // freshly loaded settings and parkSource rather than the state from before the pause.
        VarApplication.settings.reload();
        VarApplication.messageSource.reload();
        VarApplication.parkSource.reload();
        VarApplication.orderDataSource.reload();
        VarApplication.trackPointSource.reload();
        VarApplication.tariffCostSource.reload();

        updateTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Shows the connected icon as soon as a connection attempt begins, without changing
     * socketConnected. The next updateTitle sets the icon again from socketConnected, so a
     * still-zero value turns it back off.
     */
    protected void handleTryConnect(Context paramContext, Intent paramIntent) {
         VarApplication.logDebug("BaseActivity ABR_TryConnect");
           ImageView connectionIcon = findViewById(ResourceIdsOne.connectionIcon);
           if (connectionIcon != null) {
            connectionIcon.setImageResource(ResourceIds.icConnectionOn);
        }
    }

    /**
     * The values are stored as strings and parsed to ints, with defaults of 7000 and 5000 for the
     * two dialog times and 1 for the GPS-off sound mode. Parsing stops at the first bad value. For
     * example, a chat time of "abc" sets the online dialog time, throws NumberFormatException,
     * logs it, and leaves the chat time and sound mode unchanged.
     */
    public void loadPreferences(String from) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            VarApplication.onlineDialogTimeMs = Integer.parseInt(pref.getString("perf_online_dialog_time", "7000"));
            VarApplication.chatDialogTimeMs = Integer.parseInt(pref.getString("perf_chat_dialog_time", "5000"));
            VarApplication.gpsOffSoundMode = Integer.parseInt(pref.getString("perf_sound_taxo_gps_off", "1"));
        } catch (Exception e) {
            VarApplication.logDebug("getPrefs error: " + e.getMessage());
        }

    }

}
