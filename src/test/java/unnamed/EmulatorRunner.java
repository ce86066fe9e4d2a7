package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator, headless: it starts the MIDlet that the class names in
 * {@link Midlet}, then loads the test class through that MIDlet's class loader, so the test and the
 * program share their classes and resources as on a device. One MIDlet a JVM (surefire forks one
 * per test class).
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

	/**
	 * RUNTIME retention lets start read the MIDlet name with getAnnotation; without it that call
	 * gives null and start fails.
	 */
	@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
	public @interface Midlet {
		String value();
	}

	public EmulatorRunner(Class<?> test) throws InitializationError {
		// JUnit runs the copy of the test class loaded by the MIDlet's loader, not the one passed
		// in.
		super(start(test));
	}

	private static Class<?> start(Class<?> test) throws InitializationError {
		try {
			// The programs' own 640x360 device, as the run in a window uses; Headless keeps the
			// record stores in memory, so each test class starts as a fresh install.
			Headless.main(new String[] { "--device", "device640/device.xml", test.getAnnotation(Midlet.class).value() });
			MIDletClassLoader loader = (MIDletClassLoader) midlet().getClass().getClassLoader();
			// JUnit and this runner come from the class path, so that the test shares the
			// program's loader and JUnit's classes at once. The MIDlet is already running: the
			// loader's lock (loadClass holds it) keeps its class loading from reading the list of
			// names while it grows.
			synchronized (loader) {
				for (Class<?> shared : new Class<?>[] { org.junit.Test.class, org.hamcrest.Matcher.class }) {
					// The jar comes from where the class was loaded; if that is a directory,
					// ZipFile throws and the runner fails.
					java.util.zip.ZipFile jar = new java.util.zip.ZipFile(new java.io.File(shared.getProtectionDomain().getCodeSource().getLocation().toURI()));
					for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = jar.entries(); e.hasMoreElements();) {
						String name = e.nextElement().getName();
						if (name.endsWith(".class")) {
							// Entry names become class names: org/junit/Test.class gives
							// org.junit.Test.
							loader.disableClassPreporcessing(name.substring(0, name.length() - 6).replace('/', '.'));
						}
					}
					jar.close();
				}
				// Nested classes such as Midlet too, so the reloaded test class uses the same
				// annotation type.
				for (Class<?> runner : EmulatorRunner.class.getDeclaredClasses()) {
					loader.disableClassPreporcessing(runner);
				}
				loader.disableClassPreporcessing(EmulatorRunner.class);
				loader.addClassURL(test.getName());
				return loader.loadClass(test.getName());
			}
		} catch (Exception e) {
			// Any failure here, including a missing Midlet annotation, reaches JUnit as an
			// initialisation error.
			throw new InitializationError(e);
		}
	}

	/** The running MIDlet, once its startApp has been called. */
	public static MIDlet midlet() throws InterruptedException {
		// Up to 200 waits of 50 ms, 10 s; null if no MIDlet has started by then.
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
			Thread.sleep(50);
		}
		return MIDletBridge.getCurrentMIDlet();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, as the emulator's keypad does. */
	public static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** Holds a key down, until keyUp. */
	public static void keyDown(int keyCode) {
		display().keyPressed(keyCode);
	}

	/** Lets go of a key held with keyDown. */
	public static void keyUp(int keyCode) {
		display().keyReleased(keyCode);
	}

	/** Taps the screen at x, y. */
	public static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
	}

	/** Fires the command labelled label of the current screen, as a tap on it would. */
	public static void command(String label) throws Exception {
		Displayable current = display().getCurrent();
		// getCommands is not public MIDP API, so it is reached by reflection.
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(current);
		for (int i = 0; i < list.size(); i++) {
			Command c = (Command) list.elementAt(i);
			if (c.getLabel().equals(label)) {
				display().commandAction(c, current);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current);
	}

	/** The screen now current. */
	public static Displayable current() {
		return display().getCurrent();
	}

	/**
	 * Switches the SMS stand-in to deliver (or not), and returns the messages it delivered so
	 * far as "sms://number:text".
	 */
	public static Vector deliverSms(boolean deliver) {
		org.microemu.cldc.sms.Connection.setDelivering(deliver);
		// This is the field itself, so messages sent later show up in the Vector the caller holds.
		return org.microemu.cldc.sms.Connection.sent;
	}

	private static int[] vibrations;

	/**
	 * The number of times the program asked the device to vibrate since the first call (the
	 * emulator's device does not vibrate; the first call puts a counter in front of it).
	 */
	public static synchronized int vibrations() {
		if (vibrations == null) {
			vibrations = new int[1];
			final org.microemu.device.Device device = org.microemu.device.DeviceFactory.getDevice();
			// A proxy for the Device interface counts vibrate calls and forwards every call to the
			// device it replaces.
			org.microemu.device.DeviceFactory.setDevice((org.microemu.device.Device) java.lang.reflect.Proxy.newProxyInstance(
					org.microemu.device.Device.class.getClassLoader(), new Class<?>[] { org.microemu.device.Device.class },
					new java.lang.reflect.InvocationHandler() {
						public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
							if (method.getName().equals("vibrate")) {
								// The same lock as the synchronized method, so reads and
								// increments do not interleave.
								synchronized (EmulatorRunner.class) {
									vibrations[0]++;
								}
							}
							try {
								return method.invoke(device, args);
							} catch (java.lang.reflect.InvocationTargetException e) {
								// Unwrapped so that callers see the device's own exception.
								throw e.getCause();
							}
						}
					}));
		}
		return vibrations[0];
	}

	/** Pauses the MIDlet, as minimising the emulator's window does, or starts it again. */
	public static void pauseApp(boolean pause) throws InterruptedException {
		if (pause) {
			MIDletBridge.getMIDletAccess(midlet()).pauseApp();
		} else {
			try {
				MIDletBridge.getMIDletAccess(midlet()).startApp();
			} catch (javax.microedition.midlet.MIDletStateChangeException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Resizes the device's screen, as turning a phone does, and tells the current screen. */
	public static void resize(int width, int height) {
		org.microemu.device.impl.DeviceDisplayImpl screen = (org.microemu.device.impl.DeviceDisplayImpl) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
		screen.setDisplayRectangle(new org.microemu.device.impl.Rectangle(0, 0, width, height));
		screen.setDisplayPaintable(new org.microemu.device.impl.Rectangle(0, 0, width, height));
		display().sizeChanged();
	}

	/** Waits up to five seconds for the current screen to be of the given class. */
	public static Displayable waitFor(Class<?> screen) throws InterruptedException {
		// Gives the current screen even on timeout, so callers casting it fail there.
		for (int i = 0; i < 100 && !screen.isInstance(display().getCurrent()); i++) {
			Thread.sleep(50);
		}
		return display().getCurrent();
	}
}
