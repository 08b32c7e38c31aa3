package stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Stand-in for the update server, serving a static listing: a plain static file server on
 * 127.0.0.1 for a folder. A folder path answers with a listing of its file names, one line
 * {@code <a href="NAME">NAME</a>} each, as FSync reads it; a file answers its bytes. FSync wants,
 * under {@code workbench/.defaults/released/} (and {@code workbench/released/}), zips whose names
 * hold the OS and arch of FSystem and have the build number as third dot-separated part, e.g.
 * {@code defaults.unix-x64.42.zip}.
 */
public class FUpdateServer {

  private final Path mRoot;
  private final HttpServer mServer;

  /**
   * @param pPort the port, 0 for any free one
   * @param pFolder the folder to serve
   */
  public FUpdateServer(int pPort, File pFolder) throws IOException {
    mRoot = pFolder.toPath().toAbsolutePath().normalize();
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
    mServer.createContext("/", this::handle);
  }

  public static void main(String[] pArgs) throws IOException {
    FUpdateServer tServer = new FUpdateServer(Integer.parseInt(pArgs[0]), new File(pArgs[1]));
    tServer.start();
    System.out.println("Update server stand-in serves " + tServer.mRoot + " on http://127.0.0.1:" + tServer.getPort() + "/");
  }

  public void start() {
    mServer.start();
  }

  public void stop() {
    mServer.stop(0);
  }

  public int getPort() {
    return mServer.getAddress().getPort();
  }

  private void handle(HttpExchange pExchange) throws IOException {
    Path tPath = mRoot.resolve(pExchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
    int tStatus = 200;
    byte[] tBody;
    if (!tPath.startsWith(mRoot) || !Files.exists(tPath)) {
      tStatus = 404;
      tBody = "not found".getBytes(StandardCharsets.UTF_8);
    } else if (Files.isDirectory(tPath)) {
      pExchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
      tBody = listing(tPath).getBytes(StandardCharsets.UTF_8);
    } else {
      pExchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
      tBody = Files.readAllBytes(tPath);
    }
    pExchange.sendResponseHeaders(tStatus, (tBody.length == 0) ? -1 : tBody.length);
    try (OutputStream tOut = pExchange.getResponseBody()) {
      tOut.write(tBody);
    }
  }

  /**
   * @return the folder's names sorted, one link a line; sub folders end with "/"
   */
  private String listing(Path pFolder) throws IOException {
    StringBuilder tListing = new StringBuilder("<html><body><pre>\n");
    try (Stream<Path> tFiles = Files.list(pFolder)) {
      tFiles.map(tFile -> tFile.getFileName() + (Files.isDirectory(tFile) ? "/" : "")).sorted()
          .forEach(tName -> tListing.append("<a href=\"").append(tName).append("\">").append(tName).append("</a>\n"));
    }
    return tListing.append("</pre></body></html>\n").toString();
  }
}
