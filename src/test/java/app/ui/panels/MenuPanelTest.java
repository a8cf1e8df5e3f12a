/*
 * Opens panels from the menu by entry title through SignedInDriver.menu and checks what they show:
 * the car's details, the queue of orders sent over the socket, the driver's tariffs, and the
 * statistics with their order history. Server answers are either emitted as socket events or put
 * on the stub dispatch under a call name before the panel asks; the tariffs test puts its answer
 * between prepare and start. Rows are read by building each one through the list's adapter, and
 * awaitRows polls the app because the statistics and history lists fill from another thread.
 */
package app.ui.panels;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import resources.ViewIds;
import stubs.ApiCall;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The panels the driver reaches from the menu (the menu icon, then an entry). */
@RunWith(RobolectricTestRunner.class)
public class MenuPanelTest {

    @Test
    public void carShowsTheDriversCar() throws Exception {
        // The car's number, colour with make, nickname and rating all come from the signed-in
        // driver's data set up by launch.
        Device device = SignedInDriver.launch(false);
        try {
            SignedInDriver.menu("Автомобиль");
            assertEquals(View.VISIBLE, view(R.id.idCarPanel).getVisibility());
            assertEquals("A123BC", text(R.id.idCarnr));
            assertEquals("white Lada Vesta", text(R.id.idColorMark));
            assertEquals("ivan", text(R.id.idNickname));
            // The rating must be exactly 4, with a delta of 0.
            assertEquals(4f, ((RatingBar) view(R.id.idRating)).getRating(), 0f);
        } finally {
            device.stop();
        }
    }

    @Test
    public void orderQueueShowsTheQueuedOrders() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // One order, id 103 with tariff 1, is emitted; the idle lets the queue receive it
            // before the menu entry opens.
            device.dispatch.emit("driver_jorder", new JSONObject("{id:103,status_id:3,pr:0,status:'search',adres:'Lenina 103',"
                    + "cost:'150',la:'55.75',lo:'37.61',createtime:'2024-05-01 10:00:00',jtariff:'1'}"));
            device.idle(500);
            SignedInDriver.menu("Очередь заказов");
            assertEquals(View.VISIBLE, view(ViewIds.queuePanel).getVisibility());
            ListView list = (ListView) view(ViewIds.queueList);
            assertEquals(1, list.getAdapter().getCount());
            View card = list.getAdapter().getView(0, null, list);
            assertEquals("Lenina 103", ((TextView) card.findViewById(ViewIds.addressText)).getText().toString());
            // The app has no tariff 1: the card names none.
            assertEquals("", ((TextView) card.findViewById(ViewIds.tariffText)).getText().toString());
        } finally {
            device.stop();
        }
    }

    @Test
    public void tariffsShowTheDriversTariffs() throws Exception {
        Device device = SignedInDriver.prepare();
        // The answer lists three tariffs with fares for tariffs 1 and 2 only; it is put before
        // start so the app has it when it asks at start.
        device.dispatch.put("tarifs_get", new JSONObject().put("tariff_add_cost", new JSONArray())
                .put("tariff_cost", new JSONArray().put(fare(1)).put(fare(2)))
                .put("tariff_list", new JSONArray().put(tariff(1, "Эконом")).put(tariff(2, "Комфорт")).put(tariff(3, "Бизнес"))));
        SignedInDriver.start(device, true);
        try {
            // jtarif "1-2" names tariffs 1 and 2, and the list is expected to show exactly those
            // two, in that order, without "Бизнес".
            device.dispatch.emit("driver_mytarif", new JSONObject().put("jtarif", "1-2").put("tariff", "1").toString());
            device.idle(300);
            SignedInDriver.menu("Тарифы");
            assertEquals(View.VISIBLE, view(ResourceIdsOne.tariffPanel).getVisibility());
            ListView list = (ListView) view(ResourceIdsOne.tariffList);
            assertEquals(2, list.getAdapter().getCount());
            assertTrue(rowText(list, 0).startsWith("Эконом"));
            assertTrue(rowText(list, 1).startsWith("Комфорт"));
        } finally {
            device.stop();
        }
    }

    /** Statistics come from the server per period; a period's button brings its order history. */
    @Test
    public void statisticsAndOrderHistory() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            device.dispatch.put("driver_history_statistics", new JSONArray().put(stats("day", "2024-05-01", "2024-05-01")));
            SignedInDriver.menu("Статистика");
            ListView list = (ListView) view(ViewIds.statsList);
            awaitRows(device, list, 1);
            View row = list.getAdapter().getView(0, null, list);
            // A "day" period is labelled "Сегодня"; the expected count 4 matches complete 3 plus
            // cancel 1, and the total is the cost "1200".
            assertEquals("Сегодня", text(row, R.id.idPeriodText));
            assertEquals("4", text(row, R.id.idCompletedCount));
            assertEquals("1200 руб", text(row, R.id.idTotalCost));

            // The history answer is put before the button is clicked, so the call made by the
            // click finds it.
            device.dispatch.put("driver_history", history("day", 2));
            row.findViewById(R.id.idActionButton).performClick();
            ApiCall call = device.dispatch.awaitCall("driver_history", 5000);
            assertNotNull(call);
            // The period travels as the call's second parameter.
            assertEquals("day", call.params.get(1));
            ListView orders = (ListView) view(ViewIds.ordersList);
            awaitRows(device, orders, 2);
            assertEquals("Заказы за день - 2", text(ViewIds.ordersTitle));
            assertEquals(View.VISIBLE, view(ViewIds.ordersPanel).getVisibility());
        } finally {
            device.stop();
        }
    }

    private static JSONObject tariff(int id, String name) throws Exception {
        return new JSONObject().put("id", "" + id).put("n", name).put("cid", "1").put("gid", "1").put("d", "0").put("tid", "" + id).put("p", "1");
    }

    private static JSONObject fare(int tariff) throws Exception {
        // The fare's id is 70 plus the tariff, e.g. 71 for tariff 1; all other fields are fixed
        // strings.
        return new JSONObject().put("id", "" + (70 + tariff)).put("tid", "" + tariff).put("pid", "-1").put("def", "1").put("fwt", "0")
                .put("fk", "1").put("pc", "100").put("kc", "20").put("wtc", "5").put("wto", "0").put("ms", "5");
    }

    private static JSONObject stats(String period, String from, String to) throws Exception {
        return new JSONObject().put("period", period).put("date_start", from).put("date_end", to).put("complete", 3).put("cancel", 1)
                .put("cost", "1200").put("cost_orders", "1100").put("distance_all", 120.5).put("distance_free", 20)
                .put("distance_accept", 10).put("distance_private", 5).put("distance_order", 85.5).put("distance_private_cost", 300);
    }

    private static JSONObject history(String period, int count) throws Exception {
        JSONArray orders = new JSONArray();
        // Orders get ids 201 upward and addresses "Mira 1", "Mira 2" and so on, all with status_id
        // 7.
        for (int i = 1; i <= count; i++) {
            orders.put(new JSONObject().put("id", 200 + i).put("status_id", 7).put("adres", "Mira " + i).put("cost", "300")
                    .put("createtime", "2024-05-01 10:00:00").put("jtariff", "1"));
        }
        return new JSONObject().put("period", period).put("orders", orders);
    }

    /** The lists are filled from the service's HTTP thread; runs the app until they have the rows. */
    private static void awaitRows(Device device, ListView list, int rows) {
        // The adapter can still be null before the first fill; polling stops after 5 seconds or
        // once the rows are there, and the assertion then reports the real count.
        for (long end = System.currentTimeMillis() + 5000; (list.getAdapter() == null || list.getAdapter().getCount() < rows)
                && System.currentTimeMillis() < end; ) {
            device.idle(100);
        }
        assertEquals(rows, list.getAdapter().getCount());
    }

    private static String rowText(ListView list, int position) {
        // Reads android.R.id.text1 of a freshly built row, the text view of Android's simple list
        // item layouts.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    private static View view(int id) {
        // Searches the whole window of the main activity, not only the open panel.
        return ActivityMain.getInstance().getWindow().getDecorView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(View root, int id) {
        // Reads a text view inside a given row instead of the window.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
