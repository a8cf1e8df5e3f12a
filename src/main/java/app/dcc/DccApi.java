/*
 * Sends signed POST requests to a server API and applies each JSON reply to the application's
 * shared state. callMethod builds a URL from stored settings carrying client_key, the method name,
 * a random number and a hash signature, posts the form parameters, reads the first line of the
 * reply and hands it to parseResponse. parseResponse checks the reply's error code, then switches
 * on the reply's method name to refill the static lists and settings held on VarApplication and to
 * broadcast events through BaseActivity. Neither method returns a value or throws; failures become
 * info messages, and the login reply stores the client_key that later calls read for signing.
 */
package app.dcc;

import ui.base.BaseActivity;
import ui.base.Formats;

import app.model.BaseInfo;
import app.model.CarInfo;
import app.model.ChannelItem;
import app.model.FareInfo;
import app.model.JsonModel;
import app.model.OrderItem;
import app.model.OrderRecord;
import app.model.Payment;
import app.model.RouteInfo;
import app.model.TariffInfo;

import android.os.StrictMode;

import elletra.taxidriver.main.VarApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Вызов DCC-методов и разбор HTTP-ответов.
 */
public abstract class DccApi {

    /**
     * Отправить POST-запрос к DCC и разобрать JSON-ответ.
     *
     * @param method имя метода DCC
     * @param postParameters параметры формы
     */
    public static void callMethod(String method, List postParameters)
    {
        // Lifts the StrictMode thread policy for the calling thread, so the blocking HTTP call
        // below is not rejected with a network-on-main-thread error when callMethod runs on the UI
        // thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // A fresh number from 0 to 999999 per call goes into both the signature and the URL, so
        // two calls to the same method produce different URLs.
        String random = Integer.toString(new Random().nextInt(1000000));
        String clientKey = VarApplication.settings.getStringOrDefault("client_key", "");
        // The signed text is the three name=value pairs joined with no separators, followed by the
        // stored key; for client_key "abc", method "login", random "42" and key "k" the input is
        // "client_key=abcmethod=loginrandom=42k".
        String sig = Formats.hashSignature("client_key="+clientKey+"method="+method+"random="+random+VarApplication.settings.getStringOrDefault("key", ""));
        String url = "https://"+ VarApplication.settings.getStringOrDefault("host", "")+":"+VarApplication.settings.getStringOrDefault("port", "443")+"/api/client_key/"+clientKey+"/method/"+method+"/random/"+random+"/sig/"+sig;
        VarApplication.postDebugMessage("DCC API: "+url);
        VarApplication.postConnectionDebug("CALL DCC API: "+method);
        // Form parameters are logged only when there are any; a null list is allowed throughout
        // this method.
        if (postParameters!=null) VarApplication.postDebugMessage(postParameters.toString());
        HttpClient client = null;
        try
        {
            // gpsStatus is incremented once per attempt, before the client exists, so it counts
            // failed calls as well as successful ones.
            VarApplication.gpsStatus++;
            client = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);
            // With null parameters the POST is sent without a body.
            if (postParameters!=null) request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
            HttpResponse response = client.execute(request);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is parsed, so the whole JSON reply is expected on
            // one line.
            String line = in.readLine();
            if (line!=null) parseResponse(line);
            else {
                // An empty body is reported with the HTTP status code, and the method name is
                // passed along as the message's second argument.
                BaseActivity.sendInfoMsg(VarApplication.appContext, "Ошибка StatusCode "+response.getStatusLine().getStatusCode(), method);
            }
        }
        catch (SSLException e1)
        {
            // SSLException must be caught before the general Exception handler, because Java
            // rejects a subclass catch that follows its superclass catch.
            VarApplication.postConnectionDebug("Ошибка SSL: "+e1.getMessage());
            BaseActivity.sendInfoMsg(VarApplication.appContext, "Ошибка SSL", "");
        }
        catch (Exception e)
        {
            // parseResponse handles its own errors, so this branch covers failures while building,
            // sending or reading the request.
            VarApplication.postConnectionDebug("Ошибка JSON: "+e.getMessage());
            BaseActivity.sendInfoMsg(VarApplication.appContext, "Ошибка связи с сервером", "");
        }
        finally
        {
            // Closes the call's connection, and with it the response stream.
            if (client!=null) client.getConnectionManager().shutdown();
        }
    }

    /**
     * Разобрать JSON-ответ DCC и обновить состояние приложения.
     *
     * @param output строка с JSON-ответом
     */
    private static void parseResponse(String output) {
        // methodName holds the response method name once it is known, so the JSON error message below
        // can say which method failed. It stays empty if parsing fails before that point.
        String methodName = "";
        // Every parse or field error below ends in the catch at the bottom, so no exception leaves
        // this method.
        try
        {
            VarApplication.postDebugMessage("--- parse_json: " + output);
            // A missing or non-numeric "error" field throws here, before methodName is set, so the
            // error message below goes out with an empty method name.
            JSONObject jData = new JSONObject(output);                                         VarApplication.postConnectionDebug("GET REMOTE CODE: "+jData.getInt("error"));
            if (jData.getInt("error") == 0) {
                JSONObject jResponse = jData.getJSONObject("response");
                // The method name comes from the reply, not from the request, so a reply is
                // handled by whatever method the server names.
                methodName = jResponse.getString("method");
                // A method name that matches no case is accepted silently and changes nothing.
                switch (methodName) {
                    case "login":
                    {
                        JSONObject jLogin = jResponse.getJSONObject("login");
                        // Both flags are stored as the string "1".
                        VarApplication.settings.setString("registered", "1");                                 // зарегистрирован
                        VarApplication.settings.setString("authorized", "1");                                 // авторизован
                        VarApplication.settings.setString("client_id", jLogin.getString("id"));
                        // The stored client_key is replaced, and every later callMethod reads it
                        // for both the URL and the signature.
                        VarApplication.settings.setString("client_key", jLogin.getString("client_key"));
                        // The broadcast goes out after the settings are written, so receivers see
                        // the new id and key.
                        BaseActivity.sendNeedLogin(VarApplication.appContext);
                        break;
                    }
                    case "driver_get":
                    {
                        JSONObject jDriver = jResponse.getJSONObject("driver");
                        VarApplication.settings.setString("name", jDriver.getString("name"));
                        VarApplication.settings.setString("nickname", jDriver.getString("nickname"));
                        VarApplication.settings.setString("email", jDriver.getString("email"));
                        VarApplication.settings.setString("balance", jDriver.getString("balance"));
                        VarApplication.settings.setString("driver_id", jDriver.getString("driverID"));
                        VarApplication.settings.setString("rate", jDriver.getString("rate"));
                        VarApplication.settings.setString("city_id", jDriver.getString("city_id"));
                        // last_car_id is stored here, before the cars loop, so the match at the
                        // end of the loop uses the value from this same reply.
                        VarApplication.settings.setString("last_car_id", jDriver.getString("last_car_id"));
                        VarApplication.settings.setString("last_order_date", jDriver.getString("last_order_date"));
                        VarApplication.settings.setString("last_order_id", jDriver.getString("last_order_id"));
                        VarApplication.settings.setString("birthday", jDriver.getString("birthday"));
                        VarApplication.settings.setString("card", jDriver.getString("card"));
                        VarApplication.settings.setString("version_tarifs", jDriver.getString("version_tarifs"));
                        VarApplication.settings.setString("email_confirmed", jDriver.getString("email_confirmed"));
                        VarApplication.settings.setString("vip", jDriver.getString("vip"));
                        VarApplication.settings.setString("nosms", jDriver.getString("nosms"));
                        VarApplication.settings.setString("blacklist", jDriver.getString("blacklist"));
                        // getJSONArray throws if the key is absent; the case then stops there, and
                        // lists refilled before that point keep their new contents.
                        JSONArray jOrders = jDriver.getJSONArray("actions_list");
                        // The order list is emptied before the loop, so it ends up holding exactly
                        // the entries of this reply; null entries are skipped.
                        VarApplication.orderList.clear();
                        for (int i=0; i<jOrders.length(); i++) {
                            JSONObject jOrderData = jOrders.getJSONObject(i);
                            if (jOrderData!=null) {
                                JsonModel order = new JsonModel();
                                order.setJsonObject(jOrderData);
                                VarApplication.orderList.add(order);
                            }
                        }
                        // список штрафов
                        JSONArray jPenalty = jDriver.getJSONArray("penalty_list");
                        // Penalty entries are stored in addressList, which is emptied first.
                        VarApplication.addressList.clear();
                        for (int i=0; i<jPenalty.length(); i++) {
                            JSONObject jPenaltyData = jPenalty.getJSONObject(i);
                            if (jPenaltyData!=null) {
                                JsonModel penalty = new JsonModel();
                                penalty.setJsonObject(jPenaltyData);
                                VarApplication.addressList.add(penalty);
                            }
                        }
                        // список причин
                        JSONArray jCause = jDriver.getJSONArray("cause_list");
                        // Cause entries are stored in streetList, which is emptied first.
                        VarApplication.streetList.clear();
                        for (int i=0; i<jCause.length(); i++) {
                            JSONObject jCauseData = jCause.getJSONObject(i);
                            if (jCauseData!=null) {
                                JsonModel cause = new JsonModel();
                                cause.setJsonObject(jCauseData);
                                VarApplication.streetList.add(cause);
                            }
                        }
                        // список автомобилей
                        JSONArray jCars = jDriver.getJSONArray("cars");
                        // список городов
                        JSONArray jCities = jDriver.getJSONArray("cities");
                        // config
                        JSONObject jConfig = jDriver.getJSONObject("config");
                        // chatList holds the cars and is emptied only after "cars", "cities" and
                        // "config" have all been fetched, so if one of them is missing, chatList
                        // keeps its previous contents.
                        VarApplication.chatList.clear();
                        for (int i=0; i<jCars.length(); i++) {
                            JSONObject jCarData = jCars.getJSONObject(i);
                            // Every car field is read with getString, and each car needs its own
                            // "config" object; a missing field aborts the rest of the case.
                            CarInfo car = new CarInfo(
                                    jCarData.getString("id")
                                    , jCarData.getString("ch")
                                    , jCarData.getString("poz")
                                    , jCarData.getString("carnr")
                                    , jCarData.getString("mark")
                                    , jCarData.getString("model")
                                    , jCarData.getString("color")
                                    , jCarData.getString("status")
                                    , jCarData.getString("cause")
                                    , jCarData.getString("tariff")
                                    , jCarData.getString("jtarif")
                                    , jCarData.getString("options")
                                    , jCarData.getJSONObject("config")
                            );
                            // Each car is added before the check below, so chatList always holds
                            // all cars from the reply, whether or not one matches.
                            VarApplication.chatList.add(car);
                            // установка глобальных данных по последнему автомобилю
                            if (VarApplication.settings.getStringOrDefault("last_car_id", "0").equals(car.getCarId())) {
                                VarApplication.settings.setString("car_id", car.getCarId());
                                VarApplication.settings.setString("ch", car.getNumber());
                                VarApplication.settings.setString("poz", car.getCallSign());
                                VarApplication.settings.setString("carnr", car.getPlateNumber());
                                VarApplication.settings.setString("mark", car.getBrand());
                                VarApplication.settings.setString("model", car.getModel());
                                VarApplication.settings.setString("color", car.getColor());
                                VarApplication.settings.setString("chat", car.getChat());
                                VarApplication.settings.setString("autotax", car.getAutoTax());
                                VarApplication.settings.setString("autotestgps", car.getAutoTestGps());
                                VarApplication.settings.setString("onlineorders", car.getOnlineOrders());
                                VarApplication.settings.setString("brigadir", car.getBrigadir());
                                VarApplication.settings.setString("debug_screen", car.getDebugScreen());
                            }
                        }
                        // The city list is rebuilt from each entry's id as an int, its name, and
                        // its la and lo kept as strings.
                        VarApplication.cityList.clear();
                        for (int i=0; i<jCities.length(); i++) {
                            JSONObject jCityData = jCities.getJSONObject(i);
                            JsonModel city = new JsonModel();
                            city.setInt("id", jCityData.getInt("id"));
                            city.setString("name", jCityData.getString("name"));
                            city.setString("la", jCityData.getString("la"));
                            city.setString("lo", jCityData.getString("lo"));
                            VarApplication.cityList.add(city);
                        }
                        // config
                        for (int i=0; i<jConfig.length(); i++) {
                            String key = jConfig.names().getString(i);
                            String val = jConfig.getString(key);
                            VarApplication.settings.setString(key, val);
                        }
                        // The broadcast is sent only after the settings, all lists and config are
                        // updated.
                        BaseActivity.sendDriverGet(VarApplication.appContext);
                        break;
                    }
                    case "tarifs_get":
                    {
                        // Очистка тарифов
                        VarApplication.tariffSource.clear();
                        // All three tariff sources are emptied before any loading, so a reply that
                        // fails part way leaves only what was loaded before the failure.
                        VarApplication.tariffCostSource.clear();
                        VarApplication.timeRangeSource.clear();
                        // Загрузка стоимости услуги тарифа
                        JSONArray tariffCostList = jResponse.getJSONArray("tariff_cost");
                        // Numeric fields arrive as strings and are parsed here; a value that does
                        // not parse throws NumberFormatException, which the catch below reports as
                        // a JSON packet error.
                        for (int i=0; i<tariffCostList.length(); i++) {
                            JSONObject jItem = tariffCostList.getJSONObject(i);
                            FareInfo fare = new FareInfo();
                            fare.setId(Integer.parseInt(jItem.getString("id")));
                            fare.setTariffId(Integer.parseInt(jItem.getString("tid")));
                            fare.setZoneType(Integer.parseInt(jItem.getString("pid")));
                            fare.setDefaultFlag(Integer.parseInt(jItem.getString("def")));
                            fare.setDurationMinutes(Integer.parseInt(jItem.getString("fwt")));
                            fare.setDistanceKm(Float.parseFloat(jItem.getString("fk")));
                            fare.setBoardingPrice(Float.parseFloat(jItem.getString("pc")));
                            fare.setCostPerKm(Float.parseFloat(jItem.getString("kc")));
                            fare.setCostPerMinute(Float.parseFloat(jItem.getString("wtc")));
                            fare.setWaitTimeout(Integer.parseInt(jItem.getString("wto")));
                            fare.setMinSpeed(Integer.parseInt(jItem.getString("ms")));
                            VarApplication.tariffCostSource.add(fare);
                        }
                        // Загрузка доп. услуг тарифа
                        JSONArray tariffAddCostList = jResponse.getJSONArray("tariff_add_cost");
                        // Each time-range entry carries its start and end times as strings, a
                        // price as a float and a percent as an int.
                        for (int i=0; i<tariffAddCostList.length(); i++) {
                            JSONObject jItem = tariffAddCostList.getJSONObject(i);
                            RouteInfo route = new RouteInfo();
                            route.setId(Integer.parseInt(jItem.getString("id")));
                            route.setTitle(jItem.getString("d"));
                            route.setTariffId(Integer.parseInt(jItem.getString("tid")));
                            route.setStartTime(jItem.getString("st"));
                            route.setEndTime(jItem.getString("et"));
                            route.setPrice(Float.parseFloat(jItem.getString("c")));
                            route.setPercent(Integer.parseInt(jItem.getString("p")));
                            VarApplication.timeRangeSource.add(route);
                        }
                        // tariffNodes takes the time-range list only after every entry has been
                        // added.
                        VarApplication.tariffNodes = VarApplication.timeRangeSource.getList();
                        // Загрузка списка тарифов
                        JSONArray tariffList = jResponse.getJSONArray("tariff_list");
                        for (int i=0; i<tariffList.length(); i++) {
                            JSONObject jItem = tariffList.getJSONObject(i);
                            TariffInfo classItem = new TariffInfo();
                            // The "id" field feeds both setUpdatedAt and setNightSurcharge, and
                            // the default-tariff check and current_tariff below use getUpdatedAt.
                            classItem.setUpdatedAt(Integer.parseInt(jItem.getString("id")));
                            classItem.setNightSurcharge(Integer.parseInt(jItem.getString("id")));
                            classItem.setDescription(jItem.getString("n"));
                            classItem.setVehicleClass(Integer.parseInt(jItem.getString("cid")));
                            classItem.setTariffType(Integer.parseInt(jItem.getString("gid")));
                            classItem.setFreeWaitMinutes(Integer.parseInt(jItem.getString("d")));
                            classItem.setKmIncluded(Integer.parseInt(jItem.getString("tid")));
                            classItem.setStartFare(Integer.parseInt(jItem.getString("p")));
                            VarApplication.tariffSource.add(classItem);
                            // установка значения тарифа по умолчанию
                            TariffInfo activeTariff = VarApplication.activeTariff;
                            // Only the first tariff with a non-zero id becomes the default: for
                            // ids "5" then "7", the first item is set and the second sees 5 and is
                            // skipped; an id of "0" lets the next item replace it, and a non-zero
                            // tariff already active keeps all items from replacing it.
                            if (activeTariff==null || activeTariff.getUpdatedAt()==0L) {
                                VarApplication.activeTariff = classItem;
                                VarApplication.settings.setString("current_tariff", String.valueOf(classItem.getUpdatedAt()));
                                VarApplication.logRelease("*** Тариф по умолчанию установлен с сервера!");
                                // applyTariffCost runs after the cost list above is fully loaded,
                                // so it works against this reply's costs.
                                VarApplication.applyTariffCost("DCC parse_json");
                            }
                        }
                        // отправка сообщения об окончании установки тарифов
                        BaseActivity.sendTarifLoad(VarApplication.appContext);
                        // Listeners are told once, after all three lists are loaded.
                        break;
                    }
                    case "parkings_get":
                    {
                        // Parkings reuse OrderItem: id, owner, position, gpscheck and city_id go
                        // into the int setters shown, and name, area_sektor and color into the
                        // string ones; getInt throws on non-numeric values.
                        VarApplication.parkSource.clear();
                        JSONArray jParkings = jResponse.getJSONArray("parkings");
                        for (int i=0; i<jParkings.length(); i++) {
                            JSONObject jItem = jParkings.getJSONObject(i);
                            OrderItem parking = new OrderItem();
                            parking.setPriority(jItem.getInt("id"));
                            parking.setBonus(jItem.getInt("owner"));
                            parking.setPaymentType(jItem.getInt("position"));
                            parking.setName(jItem.getString("name"));
                            parking.setQuantity(jItem.getInt("gpscheck"));
                            parking.setAddress(jItem.getString("area_sektor"));
                            parking.setState(jItem.getInt("city_id"));
                            parking.setDestination(jItem.getString("color"));
                            VarApplication.parkSource.add(parking);
                        }
                        // Parkings are stored in parkSource, and cityZoneList takes its list
                        // after the loop finishes.
                        VarApplication.cityZoneList = VarApplication.parkSource.getList();
                        // GPS zone detection (findCurrentZone) works on the new parkings at once.
                        VarApplication.cityZones = VarApplication.parkSource.getAll();
                        break;
                    }
                    case "zones_get":
                    {
                        // Zones reuse OrderRecord with the same field mapping as parkings, plus
                        // add_summ stored as a string through setPrice.
                        VarApplication.zoneSource.clear();
                        JSONArray ja = jResponse.getJSONArray("zones");
                        for (int i=0; i<ja.length(); i++) {
                            JSONObject jr = ja.getJSONObject(i);
                            OrderRecord zone = new OrderRecord();
                            zone.setPriority(jr.getInt("id"));
                            zone.setBonus(jr.getInt("owner"));
                            zone.setPaymentType(jr.getInt("position"));
                            zone.setName(jr.getString("name"));
                            zone.setQuantity(jr.getInt("gpscheck"));
                            zone.setAddress(jr.getString("area_sektor"));
                            zone.setState(jr.getInt("city_id"));
                            zone.setDestination(jr.getString("color"));
                            zone.setPrice(jr.getString("add_summ"));
                            VarApplication.zoneSource.add(zone);
                        }
                        // Zones are stored in zoneSource, and zoneList takes its list after the
                        // loop finishes.
                        VarApplication.zoneList = VarApplication.zoneSource.getList();
                        break;
                    }
                    case "option_list":
                    {
                        // The option list is rebuilt in full, and refreshOptions is called only
                        // after the last option is added.
                        VarApplication.optionList.clear();
                        JSONArray ja = jResponse.getJSONArray("options");
                        for (int i=0; i<ja.length(); i++) {
                            JSONObject jr = ja.getJSONObject(i);
                            BaseInfo option = new BaseInfo();
                            option.setCode(jr.getString("id"));
                            option.setTitle(jr.getString("name"));
                            option.setText(jr.getString("cost"));
                            option.setExtra(jr.getString("type"));
                            VarApplication.optionList.add(option);
                        }
                        VarApplication.refreshOptions();
                        break;
                    }
                    case "balance_list":
                    {
                        // Balance entries are rebuilt in full; each entry's "after" value is also
                        // written to the debug log with its index.
                        VarApplication.balanceSource.clear();
                        JSONArray ja = jResponse.getJSONArray("balance");
                        for (int i=0; i<ja.length(); i++) {
                            JSONObject jr = ja.getJSONObject(i);
                            VarApplication.postDebugMessage(i + ": " + jr.getString("after"));
                            Payment balance = new Payment();
                            // The numeric "id" goes into setTimestamp, and the order id, car id,
                            // amounts, date and comment are kept as strings.
                            balance.setTimestamp(jr.getInt("id"));
                            balance.setId(jr.getString("order_id"));
                            balance.setDriverId(jr.getString("car_id"));
                            balance.setCredit(jr.getString("plus"));
                            balance.setDebit(jr.getString("minus"));
                            balance.setCommission(jr.getString("before"));
                            balance.setBalance(jr.getString("after"));
                            balance.setDescription(jr.getString("datetime"));
                            balance.setComment(jr.getString("comment"));
                            VarApplication.balanceSource.add(balance);
                        }
                        // отправка сообщения об обновлении списка баланса
                        BaseActivity.sendBalanceChange(VarApplication.appContext);
                        // The balance-change broadcast goes out once, after the whole list is
                        // loaded.
                        break;
                    }
                    case "channels_get":
                    {
                        // The channel list is rebuilt with ch, name and color kept as strings; no
                        // broadcast follows.
                        VarApplication.tagColors.clear();
                        JSONArray ja = jResponse.getJSONArray("channels");
                        for (int i=0; i<ja.length(); i++) {
                            JSONObject jr = ja.getJSONObject(i);
                            ChannelItem channel = new ChannelItem();
                            channel.setChannel(jr.getString("ch"));
                            channel.setName(jr.getString("name"));
                            channel.setColor(jr.getString("color"));
                            VarApplication.tagColors.add(channel);
                        }
                        break;
                    }
                    case "gps_tracker":
                    {
                        VarApplication.showToastShort("Трек отправлен");
                        // The toast is shown before track_id is read, so a reply without track_id
                        // still shows it and then ends in the JSON error message with no track
                        // confirmed.
                        long trackId = jResponse.getLong("track_id");
                        // The track id from the server is passed to confirmUploaded, after the toast is
                        // shown.
                        VarApplication.orderDataSource.confirmUploaded(trackId);
                        break;
                    }
                    case "chat_send":
                    {
                        // chat_send only shows a toast; as the last case it needs no break.
                        VarApplication.showToastShort("Сообщение отправлено");
                    }
                }
            }
            else
            {
                // tariffSwitchCount is incremented once for each reply with a non-zero error code,
                // before the message is built.
                VarApplication.tariffSwitchCount++;
                // A missing error_msg throws here, after the counter was already incremented, and
                // the reply is then reported as a JSON packet error instead.
                VarApplication.postConnectionDebug("Ошибка сервера "+jData.getInt("error")+" "+jData.getString("error_msg"));
                BaseActivity.sendInfoMsg(VarApplication.appContext, "Ошибка сервера "+jData.getInt("error")+" "+jData.getString("error_msg"), "");
            }
        } catch (Exception e)
        {
            // Any failure while parsing, including a NumberFormatException or a missing field,
            // lands here after earlier steps may already have changed lists or settings.
            e.printStackTrace();
            VarApplication.postConnectionDebug("Ошибка разбора JSON: "+output);
            // methodName is non-empty only if the failure came after the reply's method name was
            // read.
            BaseActivity.sendInfoMsg(VarApplication.appContext, "Ошибка пакета JSON", methodName);
        }
    }
}
