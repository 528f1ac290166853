// Stand-in for the annotation FTP server ftp.annotations.example: Apache FtpServer on port 21 of all
// interfaces, user test / FTP_PASSWORD, serving the folder given as argument. NLST of a folder answers
// names with that folder's path, as FTPHandler.DownLoadDir and DeleteDir expect.
// Start: java -cp <classes>:<deps> standin.FtpStandIn <folder>
package standin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn {

    public static void main(String[] args) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("test");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(args[0]);
        user.setAuthorities(List.of(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);
        factory.setUserManager(users);
        factory.setFtplets(Map.of("nlst", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, java.io.IOException {
                String arg = request.getArgument();
                // Apache FtpServer calls beforeCommand for every command, so anything but an NLST
                // whose argument names a folder is passed on to the server's own handling.
                FtpFile dir = arg == null || !request.getCommand().equals("NLST") ? null : session.getFileSystemView().getFile(arg);
                if (dir == null || !dir.isDirectory())
                    return FtpletResult.DEFAULT;
                String prefix = arg.endsWith("/") ? arg : arg + "/";
                session.write(new DefaultFtpReply(FtpReply.REPLY_150_FILE_STATUS_OKAY, "Here comes the listing."));
                try {
                    session.getDataConnection().openConnection().transferToClient(session,
                            dir.listFiles().stream().map(f -> prefix + f.getName() + "\r\n").collect(Collectors.joining()));
                } catch (Exception ex) {
                    throw new java.io.IOException(ex);
                } finally {
                    session.getDataConnection().closeDataConnection();
                }
                session.write(new DefaultFtpReply(FtpReply.REPLY_226_CLOSING_DATA_CONNECTION, "Listing sent."));
                // SKIP stops the server's built-in NLST, whose names would lack the folder path;
                // the 150 and 226 replies written here take the place of its own.
                return FtpletResult.SKIP;
            }
        }));
        factory.createServer().start();
    }
}
