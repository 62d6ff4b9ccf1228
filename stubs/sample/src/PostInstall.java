/* Sample post-install class for the stand-in packages: run by the installer in the target folder. */
import java.nio.file.Files;
import java.nio.file.Paths;

public class PostInstall {
    public static void main(String[] args) throws Exception {
        Files.write(Paths.get("post-install.txt"), "post-install ran\n".getBytes());
    }
}
