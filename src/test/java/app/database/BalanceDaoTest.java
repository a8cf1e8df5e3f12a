package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.model.Payment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Balance history (balance.db) as balance_list stores it and BalancePanel reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BalanceDaoTest {

    private static Payment row(long id, String plus, String after) {
        Payment p = new Payment();
        // The timestamp serves as the entry id, which decides both duplicates and order.
        p.setTimestamp(id);
        p.setCredit(plus);
        p.setBalance(after);
        return p;
    }

    @Test
    public void rowsComeNewestFirst() {
        BalanceDao balance = new BalanceDao(RuntimeEnvironment.getApplication());
        balance.open();
        balance.add(row(1, "100", "500"));
        balance.add(row(2, "50", "550"));
        // An entry whose id is already stored is not stored again, and the list goes on.
        assertNull(balance.add(row(2, "50", "550")));

        List rows = balance.getAllBalances();
        assertEquals(2, rows.size());
        // Newest first: id 2 comes before id 1.
        assertEquals(2, ((Payment) rows.get(0)).getTimestamp());
        assertEquals("550", ((Payment) rows.get(0)).getBalance());
        // clear empties the table, so the list then reads 0.
        balance.clear();
        assertEquals(0, balance.getAllBalances().size());
    }
}
