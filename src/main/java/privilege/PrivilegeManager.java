package privilege;

public class PrivilegeManager {
}
