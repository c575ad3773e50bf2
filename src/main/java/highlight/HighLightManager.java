package highlight;

public class HighLightManager {
}
