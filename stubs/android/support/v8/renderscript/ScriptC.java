// Stand-in for the RenderScript support library's ScriptC, the base of the generated script
// classes: there is no compute engine here, so a script's kernel copies its input through.
package android.support.v8.renderscript;

public class ScriptC {

    protected ScriptC(RenderScript rs) {
    }

    protected void run(Allocation in, Allocation out) {
        out.copyFrom(in);
    }

    public void destroy() {
    }
}
