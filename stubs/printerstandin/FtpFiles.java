// Stand-in for a label printer's FTP service: its stored files, each by name ("E:NAME.EXT") in the top directory.
package printerstandin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * The files are copied into a scratch directory, which the server serves, before each command.
 */
class FtpFiles extends DefaultFtplet {

    private final PrinterStandIn printer;
    private final File root;
    private final FtpServer server;
    final int port;

    FtpFiles(PrinterStandIn printer, int port, String user, String password) throws IOException {
        this.printer = printer;
        root = Files.createTempDirectory("printer-ftp").toFile();
        root.deleteOnExit();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        Listener listener = listenerFactory.createListener();
        factory.addListener("default", listener);
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(root.getPath());
        try {
            userManager.save(account);
            factory.setUserManager(userManager);
            factory.getFtplets().put("files", this);
            server = factory.createServer();
            server.start();
        } catch (FtpException e) {
            throw new IOException("Could not start FTP: " + e.getMessage());
        }
        this.port = listener.getPort();
    }

    /**
     * Files an FTP client uploads go only into the scratch directory and are deleted at the next
     * command, so they never reach printer.files; a printer takes in files sent to it over FTP.
     */
    public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
        synchronized (root) {
            for (File old : root.listFiles()) {
                old.delete();
            }
            synchronized (printer.files) {
                for (Map.Entry<String, byte[]> file : printer.files.entrySet()) {
                    Files.write(new File(root, file.getKey()).toPath(), file.getValue());
                }
            }
        }
        return FtpletResult.DEFAULT;
    }

    void stop() {
        server.stop();
        for (File old : root.listFiles()) {
            old.delete();
        }
        root.delete();
    }
}
