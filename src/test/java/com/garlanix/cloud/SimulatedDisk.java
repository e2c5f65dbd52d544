/*
 * JUnit rule that gives each test a temporary disk folder and phone folder and points SimDisk at
 * the disk folder through a system property set in before and cleared in after. Commands go
 * through run or transfer: each waits in connect for the app's DeviceManger to be connected to the
 * simulated disk's MAC, submits the command, and pumps the main looper with idle until a listener
 * sets done. The outcome slots and done flag are shared by every listener, so only one command can
 * be awaited at a time.
 */
package com.garlanix.cloud;

import android.os.Looper;

import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.disk.sim.SimDisk;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * A simulated disk on a folder of its own, and a phone folder, for one test; the app finds the
 * disk as it would on Wi-Fi. Commands run through the app's DeviceManger.
 */
public class SimulatedDisk extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    public File root;
    public File phone;
    /**
     * Every progress percent reported by any command during the test, in order; await does not
     * clear it between commands.
     */
    public final List<Double> progress = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        folder.create();
        root = folder.newFolder("disk");
        phone = folder.newFolder("phone");
        System.setProperty(SimDisk.SETTING, root.getAbsolutePath());
    }

    @Override
    protected void after() {
        System.clearProperty(SimDisk.SETTING);
        folder.delete();
    }

    /**
     * Lets the app's main thread and the disk's threads run for a while.
     */
    public static void idle() {
        try {
            // The short real sleep lets the disk's own threads work, while idleFor only advances
            // Robolectric's main looper by 200 ms.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits until the app is connected to this disk.
     */
    public DeviceManger connect() {
        String mac = SimDisk.current().getMac();
        // Gives up after 500 rounds, about 10 s of real sleep and 100 s of looper time.
        for (int i = 0; i < 500; i++) {
            DeviceManger manger = HMIAdapter.getInstance().getDeviceManger();
            // Matching the MAC ensures the connection is to this test's disk, not merely to any
            // connected device.
            if (manger != null && manger.isConnected() && mac.equals(manger.getDeviceInfo().getMac())) {
                return manger;
            }
            idle();
        }
        throw new AssertionError("the disk was not found");
    }

    public File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                // Bytes depend on position and name length, so equal-sized files with different
                // names differ; a name of length 5 gives 5, 36, 67, and so on.
                data[i] = (byte) (i * 31 + name.length());
            }
            out.write(data);
        }
        return file;
    }

    /**
     * Slot 0 holds the result and slot 1 the error of the command being awaited; await empties
     * both before each command.
     */
    private final Object[] outcome = new Object[2];
    private boolean done;

    private class Listener<T> implements CommandListener<T> {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(CommandProgress commandProgress) {
            progress.add(commandProgress.getAllProgressPercent());
        }

        @Override
        public void onResult(T result) {
            outcome[0] = result;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            outcome[1] = e;
            done = true;
        }

        /**
         * A cancel ends the wait with both slots empty, so run returns null.
         */
        @Override
        public void onCancel() {
            done = true;
        }

        @Override
        public void onComplete() {
        }
    }

    private class TransferListener extends Listener<TransferDataListResult<FileInfo>> implements TransferFileCommandListener {
        @Override
        public void onDataComplete(FileInfo fileInfo) {
        }

        /**
         * A transfer's failure arrives as a result object, so it is turned into an AssertionError
         * that await rethrows.
         */
        @Override
        public void onError(TransferDataListResult<FileInfo> result) {
            outcome[1] = new AssertionError("the transfer failed: " + result);
            done = true;
        }
    }

    /**
     * Runs a command as the app does and waits for its result; its error is thrown.
     */
    public <T> T run(DeviceCommand<T> command) throws Exception {
        command.setCommandListener(new Listener<T>());
        return await(command);
    }

    /**
     * Runs a file transfer, whose commands report each file too.
     */
    public TransferDataListResult<FileInfo> transfer(DeviceCommand<TransferDataListResult<FileInfo>> command) throws Exception {
        command.setCommandListener(new TransferListener());
        return await(command);
    }

    private <T> T await(DeviceCommand<T> command) throws Exception {
        outcome[0] = null;
        outcome[1] = null;
        done = false;
        connect().executeCommand(command);
        // At most 1000 rounds, 200 s of looper time, before the command counts as never ending.
        for (int i = 0; i < 1000 && !done; i++) {
            idle();
        }
        if (!done) {
            throw new AssertionError("the command did not end");
        }
        // Exceptions and errors are checked apart because await declares only Exception; an Error
        // such as the transfer's AssertionError is rethrown as it is.
        if (outcome[1] instanceof Exception) {
            throw (Exception) outcome[1];
        }
        if (outcome[1] instanceof Error) {
            throw (Error) outcome[1];
        }
        @SuppressWarnings("unchecked")
        T result = (T) outcome[0];
        return result;
    }
}
