/*
 * Holds an enabled flag and a mode number, starting as false and 0.
 */
package app.model;

public class DisplayState {
    private boolean enabled;
    private int mode;

    public DisplayState(){
        enabled = false;
        mode = 0;
    }

    public int getMode() {
        return mode;
    }

    public boolean getEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMode(int mode) {
        // Only 0 through 3 are stored; setMode(7) leaves the mode unchanged.
        if(mode ==0 || mode == 1 || mode ==2 || mode ==3){
            this.mode = mode;
        }
    }
}
