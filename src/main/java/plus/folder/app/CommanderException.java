package plus.folder.app;

/**
 * Checked exception whose message becomes the error text sent back to clients.
 */
public class CommanderException extends Exception {
    private String msg;
    public CommanderException(String message) {
        this.msg = message;
    }

    @Override
    public String getMessage() {
        return this.msg;
    }
}
