package app.promotion;

import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The promotion entries of the mine page, same JSON as the discover list
 * ({"code":0,"body":{"items":[...]}}).
 */
public class LineItemList {

    public final ArrayList<LineItemData> items;

    public LineItemList(String json) throws JSONException, JSONCodeException {
        items = new DiscoverData(json).items;
    }
}
