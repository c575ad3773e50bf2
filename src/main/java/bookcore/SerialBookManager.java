package bookcore;

public class SerialBookManager {
}
