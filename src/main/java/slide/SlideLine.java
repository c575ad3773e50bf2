package slide;

import com.torbedor.iReader.Slide.SlideRow;

import java.io.Serializable;
import java.util.ArrayList;

/** One group of drawer rows (a SlideLine element of the drawer XML). */
public class SlideLine implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<SlideRow> mArrayList = new ArrayList<>();

    public void addRow(SlideRow row) {
        if (row != null) {
            mArrayList.add(row);
        }
    }
}
