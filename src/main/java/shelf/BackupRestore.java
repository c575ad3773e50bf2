package shelf;

public class BackupRestore {
}
