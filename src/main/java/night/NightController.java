package night;

public class NightController {
}
