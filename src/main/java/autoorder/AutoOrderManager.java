package autoorder;

public class AutoOrderManager {
}
