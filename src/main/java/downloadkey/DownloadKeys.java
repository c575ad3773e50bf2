package downloadkey;

public class DownloadKeys {
}
