package jp.co.velbemex.android.filemanager.saf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's side of a USB memory for the tests: a mass-storage device in the USB manager's list,
 * and the documents provider that serves its folder.
 */
public class UsbVolume {

	/** Attaches a USB memory made by "Acme" whose content is the folder; gives its tree uri. */
	public static Uri attach(File folder) {
		UsbInterface storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
		storage.setEndpoints(new Parcelable[0]);
		UsbConfiguration configuration = new UsbConfiguration(1, "configuration", 0, 100);
		configuration.setInterfaces(new Parcelable[] { storage });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Acme", "Stick", "1.0",
				new UsbConfiguration[] { configuration }, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(device, true);
		return FolderDocumentsProvider.attach(folder);
	}
}
