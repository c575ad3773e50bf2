package b6;

import com.torbedor.iReader.cloud3.vo.CloudBook;

import java.util.List;

import a6.CloudDataManager;

/** Writes changed cloud books (e.g. just paid for) into the cloud shelf cache. */
public class CloudBookManager {

    private static final CloudBookManager INSTANCE = new CloudBookManager();

    public static CloudBookManager getInstance() {
        return INSTANCE;
    }

    public void updateBooks(List<CloudBook> books) {
        CloudDataManager.getInstance().updateBooks(books);
    }
}
