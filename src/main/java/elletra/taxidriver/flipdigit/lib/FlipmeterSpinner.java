/*
 * Wraps one flip-digit cell. The constructor inflates the cell layout into this RelativeLayout and
 * hands it to a DigitController, and setDigit and applyTemplate delegate to that controller. The
 * last digit passed to setDigit is kept for getCurrentDigit.
 */
package elletra.taxidriver.flipdigit.lib;

import resources.LayoutRes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class FlipmeterSpinner extends RelativeLayout {
    private Context context;
    private DigitController controller = null;

    private View digitView = null;
    private int digit;

    public FlipmeterSpinner(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initController();
    }

    private void inflateDigitView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout and returns the root, so digitView is
        // this spinner itself and the controller searches its own children.
        digitView = mInflater.inflate(LayoutRes.flipmeterSpinner, this);
    }

    private void initController() {
        inflateDigitView();
        // getId() here already returns the id from the XML attributes, because the superclass
        // constructor has run.
        controller = new DigitController(context, getId(), digitView);
    }

    public void applyTemplate() {
        controller.applyTemplate();
    }

    public int getCurrentDigit() {
        return digit;
    }

    public View getFlipmeterSpinner() {
        return digitView;
    }

    /**
     * Shows the digit and keeps it for getCurrentDigit.
     */
    public void setDigit(int mDigit) {
        digit = mDigit;
        controller.showDigit(mDigit);
    }
}
