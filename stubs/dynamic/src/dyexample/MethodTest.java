// Example dynamic module (stand-in for the modules the app's server would serve): the build
// compiles this folder into target/dynamic/example.jar and the stand-in server offers it in the
// site config. MethodAct.invoke(..., "test", count, goodCount) calls this.
package dyexample;

public class MethodTest {
    public Integer test(Integer count, Integer goodCount) {
        return count * goodCount;
    }
}
