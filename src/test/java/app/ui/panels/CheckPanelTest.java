package app.ui.panels;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.model.JsonModel;
import app.model.OrderInfo;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.base.Formats;

import static org.junit.Assert.*;

/** The receipt after a ride of 250 (boarding 100, road 100, waiting 50). */
@RunWith(RobolectricTestRunner.class)
public class CheckPanelTest {

    private CheckPanel receipt;

    @Before
    public void rideOf250() {
        Application app = RuntimeEnvironment.getApplication();
        VarApplication.appContext = app;
        // The panel is built with the app context and speech set beforehand.
        NotificationService.textToSpeech = new TextToSpeech(app, null);
        VarApplication.settings.setString("currency", "грн");
        // With a screen 300 wide, the QR code is a third of it: 100.
        VarApplication.settings.setString("screen_x", "300");
        receipt = new CheckPanel(LayoutInflater.from(app).inflate(R.layout.panelCheck, new FrameLayout(app)));
        OrderInfo track = new OrderInfo();
        track.setBaseFare(100);
        track.setRoadCost(100);
        track.setWaitingFee(50);
        VarApplication.lastTrack = track;
    }

    @After
    public void noReceipt() {
        // These fields are static and would carry a receipt into the next test.
        VarApplication.lastTrack = null;
        VarApplication.pendingOrder = null;
        VarApplication.orderList.clear();
        NotificationService.textToSpeech = null;
    }

    /**
     * The order's promotion: a percent discount (of the ride) and a money discount come off the
     * order's price of 400 and show in the discount row; a cashback is shown but not taken off.
     */
    @Test
    public void discountsInPercentAndMoneyComeOffTheOrderPrice() throws Exception {
        // Ten percent of the 250 ride is 25, taken off 400: 375.
        VarApplication.orderList.add(json("{id:5, cashback:0, cost:0, percent:10}"));
        // A money discount of 50 gives 400 − 50 = 350.
        VarApplication.orderList.add(json("{id:6, cashback:0, cost:50, percent:0}"));
        // With cashback set, the 25 is only shown; the amount due stays at 400.
        VarApplication.orderList.add(json("{id:7, cashback:1, cost:0, percent:10}"));

        assertReceipt(5, "Скидка", "25 грн", "375");
        assertReceipt(6, "Скидка", "50 грн", "350");
        assertReceipt(7, "Кэшбэк", "25", "400");
    }

    /**
     * On the taximeter the server's discount comes off the metered 250 as well; an empty bonus is
     * none, and an order without its own create_time keeps the ride's date.
     */
    @Test
    public void theServersDiscountComesOffTheMeteredFare() throws Exception {
        // thecity 1 bills the metered fare: 250 − 30 = 220; the empty cost_bn adds no bonus.
        VarApplication.pendingOrder = json("{thecity:1, bn:0, cost_action:30, cost_bn:''}");
        receipt.show();
        assertEquals("220", receipt.amountText.getText().toString());
        // The order has no create_time, so the date is the ride's own, Formats.formatDate(0L).
        assertEquals(Formats.formatDate(0L), receipt.createTimeText.getText().toString());
    }

    /** With "qr_check" the receipt shows the company's QR code, a third of the screen wide. */
    @Test
    public void qrCodeIsShownWhenTheCompanyWantsIt() {
        VarApplication.settings.setString("qr_check", "1");
        VarApplication.settings.setString("qr_text", "https://pay.example/taxi");
        receipt.show();
        assertEquals(View.VISIBLE, receipt.qrImage.getVisibility());
        assertEquals(100, ((BitmapDrawable) receipt.qrImage.getDrawable()).getBitmap().getWidth());
        // With no discount the amount is the metered 100 + 100 + 50.
        assertEquals("250", receipt.amountText.getText().toString());
    }

    private void assertReceipt(int actionId, String label, String discount, String due) throws Exception {
        // action_id picks the promotion in orderList; thecity 0 bills the order's cost of 400.
        VarApplication.pendingOrder = json("{action_id:" + actionId + ", thecity:0, cost:400, bn:0}");
        receipt.show();
        assertEquals(label, receipt.cashbackLabel.getText().toString());
        assertEquals(discount, receipt.cashbackText.getText().toString());
        assertEquals(View.VISIBLE, receipt.layoutCashback.getVisibility());
        assertEquals(due, receipt.amountText.getText().toString());
    }

    private static JsonModel json(String text) throws Exception {
        JsonModel model = new JsonModel();
        model.setJsonObject(new JSONObject(text));
        return model;
    }
}
