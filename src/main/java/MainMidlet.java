/*
 * Entry point of the MIDlet: on its first start it shows one BattleCanvas and starts that canvas's
 * thread, and on destroy it stops that thread. It also holds static lookup tables.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    /**
     * Damage by damage index, the value of a script's -7 command: column 0 for a clean hit, column
     * 1 for a guarded one.
     */
    public static final short[][] damageTable = new short[][] {
			new short[] { 4, 0 }, new short[] { 6, 0 }, new short[] { 4, 0 }, new short[] { 3, 0 },
			new short[] { 8, 1 }, new short[] { 3, 1 }, new short[] { 3, 1 }, new short[] { 1, 1 },
			new short[] { 2, 1 }, new short[] { 6, 1 }, new short[] { 6, 1 }, new short[] { 3, 0 },
			new short[] { 6, 0 }, new short[] { 6, 0 }, new short[] { 3, 0 }, new short[] { 8, 0 },
			new short[] { 5, 1 }, new short[] { 2, 1 }, new short[] { 2, 1 }, new short[] { 6, 1 },
			new short[] { 1, 0 }, new short[] { 13, 0 }, new short[] { 4, 0 }, new short[] { 2, 0 },
			new short[] { 4, 0 }, new short[] { 3, 0 }, new short[] { 1, 0 }, new short[] { 1, 0 },
			new short[] { 5, 0 }, new short[] { 3, 0 }, new short[] { 15, 0 }, new short[] { 0, 0 } };
    
    /**
     * Two display labels, one per difficulty level, indexed from 0.
     */
    public static final String [] difficultyNames = new String[] { "普通", "困难" };
	/**
	 * Three display labels, one per playable role, indexed from 0.
	 */
	public static final String [] roleNames = new String[] {"美平", "邪念", "丽雅"};
	
	/**
	 * Built when the MIDlet is constructed and given the MIDlet itself.
	 */
	private BattleCanvas canvas = new BattleCanvas(this);
    private Display display;
    


    public MainMidlet() {

    }

    public void startApp() {
        display = Display.getDisplay(this);
        // startApp can run again after pauseApp; this check stops the canvas from being set again
        // and its thread from being started twice.
        if (display.getCurrent() == null) {
            display.setCurrent(canvas);
            canvas.startThread();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.stopThread();
    }
    
}
