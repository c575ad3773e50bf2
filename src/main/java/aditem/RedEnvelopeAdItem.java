package aditem;

public class RedEnvelopeAdItem {
}
