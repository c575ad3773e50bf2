package vip;

public class VipHelper {
}
