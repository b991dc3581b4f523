/*
 * Drives the Settings → Devices screens against the server started by AppTest. It checks renaming,
 * deleting, and the cases where a device may not be edited or deleted. The tests run in name order
 * and share the server's data: a_ renames a phone to "Kitchen phone", and b_ finds and deletes it
 * under that name. The helpers open the Devices list through SettingsTest, start the edit or
 * delete screens directly with the extras their caller passes, and read back the text of whatever
 * screen is current.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cDevice;

import org.junit.After;

import org.junit.FixMethodOrder;
import org.junit.Test;

import org.junit.runners.MethodSorters;

/** Settings → Devices: rename, delete, and what may not be changed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DevicesTest extends AppTest {
    /**
     * Runs after every test, failed ones included, so the demo flag that c_refusals turns on
     * cannot carry into later tests when an assertion between its set and reset throws.
     */
    @After public void close() { cCustomer.getInstance().setDemo(false); }

    /**
     * Opens the list from Settings and waits for "Living room", the device that every test expects
     * to find there.
     */
    static String devices() throws Exception {
        SettingsTest.open("SETTINGS", "DEVICES");
        return SettingsTest.waitFor("Living room");
    }

    /** Opens a screen of this job with these extras, as its caller does. */
    static void start(Class<?> screen, cDevice device, int deletesLeft) throws Exception {
        // FreezePeriod is always 7, while DeletesLeft comes from the caller; passing 0 lets
        // c_refusals check the screen with no deletions left this month.
        StandIn.current().startActivity(new Intent(StandIn.current(), screen).putExtra("cDevice", device)
                .putExtra("FreezePeriod", 7).putExtra("DeletesLeft", deletesLeft));
        StandIn.settle(500);
    }

    static cDevice device(String name, String serial, String type) {
        cDevice d = new cDevice();
        d.setName(name);
        // A null serial leaves the serial itself null but gives the reference ID an empty string;
        // the set-top box without a serial in c_refusals is built this way.
        d.setReferenceID(serial == null ? "" : serial);
        d.setSerial(serial);
        d.setDeviceType(type);
        d.setDeviceTypeInt();
        return d;
    }

    /** The current screen's text once the screen the app went back to is laid out. */
    static String screen() throws Exception {
        StandIn.current();
        StandIn.settle(500);
        return StandIn.texts();
    }

    static boolean shown(String id) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE views both give false.
        return StandIn.find(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void a_renameADevice() throws Exception {
        // The list puts a type heading above each device name, so the expected text pairs each
        // heading with its device on the next line.
        assertTrue(devices().contains("SET-TOP BOX\nLiving room\nPHONE\nAnna's phone\n"));
        StandIn.click("Anna's phone");
        assertTrue(StandIn.texts(), StandIn.texts().contains("Android phone"));
        StandIn.type("txtNameTheDevice", "Kitchen phone");
        StandIn.click("btnSave");
        StandIn.settle(1000);
        // screen() is called twice: once for the failure message and once for the check. After
        // saving, the app is expected to be back on the device list with the new name under PHONE.
        assertTrue(screen(), screen().contains("PHONE\nKitchen phone\n"));
        assertEquals("DeviceManagement", StandIn.current().getClass().getSimpleName());
        assertTrue(devices().contains("PHONE\nKitchen phone\n"));   // saved on the server
    }

    @Test
    public void b_deleteAnotherDevice() throws Exception {
        devices();
        StandIn.click("Kitchen phone");
        StandIn.click("btnDelete");
        // The delete screen shows 2 deletions left here; after the confirmed delete below, the
        // next device's edit screen receives 1.
        assertTrue(StandIn.texts().contains("Deletions left this month: 2"));
        StandIn.click("btnCancel");                                  // cancel returns to the device
        assertEquals("DeviceManagementEdit", StandIn.current().getClass().getSimpleName());
        StandIn.click("btnDelete");
        StandIn.click("btnSave");
        StandIn.settle(1000);
        assertFalse(screen(), screen().contains("Kitchen phone"));
        assertEquals("DeviceManagement", StandIn.current().getClass().getSimpleName());
        assertFalse(devices().contains("Kitchen phone"));
        StandIn.click("Living room");
        // The -1 default makes a missing extra fail the check rather than pass by chance.
        assertEquals(1, StandIn.current().getIntent().getIntExtra("DeletesLeft", -1));
    }

    @Test
    public void c_refusals() throws Exception {
        devices();
        StandIn.click("Living room");                                // this device can't be deleted
        // This device's Delete button is disabled, but Save stays visible, so renaming it is still
        // possible.
        assertFalse(StandIn.find("btnDelete").isEnabled());
        assertTrue(shown("btnSave"));
        start(DeviceManagementEdit.class, device("Box", null, "hd_stb_art"), 1);
        assertEquals("DeviceManagementEdit", StandIn.current().getClass().getSimpleName());
        assertFalse(shown("btnSave") || shown("btnDelete"));        // a set-top box, no serial
        // An unknown type code ("99") that has a serial still gets a visible Delete button and
        // shows its name.
        start(DeviceManagementEdit.class, device("New kind", "55555555", "99"), 1);
        assertTrue(StandIn.texts(), StandIn.texts().contains("New kind") && shown("btnDelete"));
        cCustomer.getInstance().setDemo(true);
        start(DeviceManagementEdit.class, device("Demo phone", "55555555", "11"), 1);
        // For a demo customer, the name field is disabled and both Save and Delete are hidden,
        // even though the device has a serial and a known type.
        assertFalse(StandIn.find("txtNameTheDevice").isEnabled() || shown("btnSave") || shown("btnDelete"));
        cCustomer.getInstance().setDemo(false);
        start(DeviceManagementDeleteDevice.class, device("Phone", "55555555", "11"), 0);
        assertFalse(shown("btnSave"));                               // no deletes left this month
        // The hidden Save button is clicked anyway to show that it does nothing and the delete
        // screen stays open.
        StandIn.click("btnSave");
        assertEquals("DeviceManagementDeleteDevice", StandIn.current().getClass().getSimpleName());
    }

    @Test
    public void d_deletingThisDeviceLogsOut() throws Exception {
        devices();
        // Deleting the device that the app itself is registered as (StandIn.REGISTERED) signs the
        // app out, so the app should end on Login.
        start(DeviceManagementDeleteDevice.class, device("Living room", StandIn.REGISTERED, "19"), 1);
        StandIn.click("btnSave");
        StandIn.settle(2000);
        assertEquals("Login", StandIn.current().getClass().getSimpleName());
    }
}
