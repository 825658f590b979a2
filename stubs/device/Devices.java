/*
 * Starts the stand-in action cameras (HpDevice, GoProDevice) for the start of the app on this
 * machine: the HP device on 127.0.0.1 (the Wi-Fi gateway the app is given) and the GoPro on
 * 127.0.0.2 (the "gopro.host" setting), so their ports don't collide.
 * Usage: Devices [hpHost] [goproHost]; runs until killed.
 */
package device;

public class Devices {
	public static void main(String[] args) throws Exception {
		String hpHost = args.length > 0 ? args[0] : "127.0.0.1";
		String goproHost = args.length > 1 ? args[1] : "127.0.0.2";
		HpDevice.start(hpHost);
		System.out.println("HP device stand-in on " + hpHost + " ports " + HpDevice.CONTROL_PORT + ", "
				+ HpDevice.FILE_PORT + ", " + HpDevice.OTA_PORT);
		GoProDevice.start(goproHost);
		System.out.println("GoPro stand-in on " + goproHost + " ports " + GoProDevice.HTTP_PORT + ", "
				+ GoProDevice.MEDIA_PORT + ", udp " + GoProDevice.STREAM_PORT);
		Thread.currentThread().join();
	}
}
