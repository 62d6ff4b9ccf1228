/* Sample application main class for the stand-in packages (stubs/make-sample.sh). */
public class Hello {
    public static void main(String[] args) {
        System.out.println("Hello from Demo" + (args.length > 0 ? " " + String.join(" ", args) : ""));
    }
}
