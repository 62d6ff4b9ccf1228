/* Sample custom action for the stand-in packages: run as java -jar action.jar <target>. */
import java.io.File;
import java.nio.file.Files;

public class Action {
    public static void main(String[] args) throws Exception {
        if (args.length < 1 || new File(args[0], "fail-action").exists()) {
            System.exit(3);
        }
        Files.write(new File(args[0], "action.txt").toPath(), "custom action ran\n".getBytes());
    }
}
