package autobuy;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.core.fee.FeeManager;

/** Whether the user turned on automatic buying of chapters for a book (FeeManager.setAutoBuy). */
public class AutoBuyChecker {

    public static boolean isAutoBuyBook(int bookId) {
        return SPHelper.getInstance().getBoolean(FeeManager.KEY_AUTO_BUY + bookId, false);
    }
}
