package feelog;

public class ChapFeeLog {
}
