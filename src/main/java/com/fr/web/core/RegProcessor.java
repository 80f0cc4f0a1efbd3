/*
 * Serves the server-side registration steps chosen by the op request parameter: showing the
 * registration page, checking a submitted registration code, producing an encrypted information
 * file for download, setting the authorization file path, and printing fixed success or failure
 * messages. dealWithRequest routes each op to a private handler, and crypt is the only other
 * public method. The handlers share the Registration held by FRContext, update it and persist it
 * with saveXMLFile. regSubmit and markInforFile both load an AES key from a bundled resource and
 * encrypt their output with it; regSubmit runs the output through crypt into a read-only file
 * under WEB-INF/resources.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Registration;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.config.ServerConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegProcessor {
    /**
     * Matching ignores case because op is lower-cased first. A missing op, or one that matches no
     * branch, returns without writing anything to the response.
     */
    public static void dealWithRequest(final HttpServletRequest req,
                                       final HttpServletResponse res) throws Exception {

        String op = req.getParameter("op");
        if (op == null) {
            return;
        }
        op = op.toLowerCase();

        if ("reg".equals(op)) {
            openRegPage(req, res);

        } else if ("reg_submit".equals(op)) {
            regSubmit(req, res);

        } else if ("reg_makeinforfile".equals(op)) {
            markInforFile(req, res);

        } else if ("reg_setfilepath".equals(op)) {
            setFilePath(req, res);

        } else if ("reg_successfully".equals(op)) {
            // The success and failure ops only print a fixed text in the server charset and change
            // no registration state.
            FRContext frContext = FRContext.getFRContext();
            ServerConfigManager serverConfigManager = frContext
                    .getServerConfigManager();
            PrintWriter writer = WebUtils.createPrintWriter(res,
                    serverConfigManager.getServerCharset());

            writer
                    .println("Registration successfully! please restart your server!");
            writer.flush();
            writer.close();

        } else if ("reg_failed".equals(op)) {
            FRContext frContext = FRContext.getFRContext();
            ServerConfigManager serverConfigManager = frContext
                    .getServerConfigManager();
            PrintWriter writer = WebUtils.createPrintWriter(res,
                    serverConfigManager.getServerCharset());

            writer
                    .println("Registration failed! please contact finereport!");
            writer.flush();
            writer.close();

        }
    }

    /**
     * 设置授权文件路径, 保存后检验授权是否有效
     *
     * @param req 请求
     * @param res 返回信息
     */
    private static void setFilePath(HttpServletRequest req,
                                    HttpServletResponse res) {
        try {
            FRContext frContext = FRContext.getFRContext();
            ServerConfigManager serverConfigManager = frContext
                    .getServerConfigManager();
            PrintWriter writer = WebUtils.createPrintWriter(res,
                    serverConfigManager.getServerCharset());
            // The path is stored and saved before the check, so it stays saved even when
            // WebUtils.testEncrptText then reports failure. Any exception is only printed, which
            // can leave the response empty.
            String path = WebUtils.getHTTPRequestParameter(req, "path");
            Registration registration = frContext.getRegistration();
            registration.setAuthorizationPath(path);
            registration.saveXMLFile();
            if (WebUtils.testEncrptText()) {
                writer
                        .println("Registration successfully! please restart your server!");
            } else {
                writer
                        .println("Registration failed! please contact finereport!");
            }

            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders the reg.html template through ReportUtils, using the request's template map plus the
     * server charset under the key charset.
     */
    private static void openRegPage(HttpServletRequest req,
                                    HttpServletResponse res) throws IOException {
        FRContext frContext = FRContext.getFRContext();
        ServerConfigManager serverConfigManager = frContext
                .getServerConfigManager();
        PrintWriter writer = WebUtils.createPrintWriter(res,
                serverConfigManager.getServerCharset());
        Map map = WebUtils.createTemplateMap(req);
        map.put("charset", frContext.getServerConfigManager().getServerCharset());
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/reg.html",
                writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Sends the machine's MAC address and the stored registration code, separated by a newline, as
     * an AES-encrypted download named RegistrationInformation.txt. The registration is saved
     * first. Headers are set before the body, and errors are only printed, so the client may get a
     * partial or empty attachment.
     */
    private static void markInforFile(HttpServletRequest req,
                                      HttpServletResponse res) {

        String mac = BaseCoreUtils.GetMacAddress();
        String registerCode = FRContext.getFRContext().getRegistration()
                .getRegistrationCode();
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "txt");
        res.setHeader("Content-disposition",
                "attachment; filename=RegistrationInformation.txt");

        try {
            FRContext.getFRContext().getRegistration().saveXMLFile();
            ObjectInputStream keyIn = new ObjectInputStream(BaseUtils
                    .readResource("/com/fr/base/core/project/secret.key"));

            Key key = (Key) keyIn.readObject();
            keyIn.close();
            Cipher cipher = Cipher.getInstance("AES");
            // Cipher.getInstance("AES") takes the provider's default mode and padding, so whoever
            // reads this output must decrypt with the same defaults and the same key.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            CipherOutputStream out = new CipherOutputStream(
                    res.getOutputStream(), cipher);
            out.write(mac.getBytes());
            out.write("\n".getBytes());
            out.write(registerCode.getBytes());
            // Closing the CipherOutputStream finishes the cipher and writes the last padded block,
            // so the stream must be closed rather than just flushed.
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates a submitted registration and, when it is accepted, stores the license server's
     * reply encrypted on disk. The steps run in order: copy the form fields into the Registration,
     * rebuild the expected code from them, compare, check that the remote host is reachable, post,
     * inspect the reply, save, and encrypt the reply to a file. Each early exit writes a message
     * and returns.
     */
    private static void regSubmit(HttpServletRequest req,
                                  HttpServletResponse res) throws IOException {
        try {
            FRContext frContext = FRContext.getFRContext();
            Registration registration = frContext.getRegistration();
            String projectName = WebUtils.getHTTPRequestParameter(req,
                    "projectName");
            String companyName = WebUtils.getHTTPRequestParameter(req,
                    "companyName");
            String registerCode = WebUtils.getHTTPRequestParameter(req,
                    "registerCode");
            String concurrency = WebUtils.getHTTPRequestParameter(req,
                    "concurrency");



            // The fields are set before the code is generated because the version in the key text
            // is read back through registration.getVersion(). These setters run before validation,
            // so the in-memory Registration holds the submitted values even when the code is then
            // rejected; only the later saveXMLFile persists them. A concurrency that is null or
            // not an integer throws NumberFormatException, which the catch reports through
            // WebUtils.error.
            registration.setRegistrationCode(registerCode);
            registration.setCompanyName(companyName);
            registration.setProjectName(projectName);
            registration.setVersion(Consts.getVersion());
            registration.setConcurrency(Integer.parseInt(concurrency));

            // The key text joins the four values with hyphens. For example, project P, company C,
            // version V and concurrency 5 give "P-C-V-5", and generateTextKey turns that text into
            // the code the user must have entered.
            String registrationCode = BaseXMLUtils
                    .generateTextKey(new StringBuffer().append(projectName)
                            .append("-").append(companyName).append("-")
                            .append(registration.getVersion()).append("-")
                            .append(concurrency).toString());

            if (registrationCode == null || !registrationCode.equals(registerCode)) { // no code is made without the product key

                PrintWriter writer = WebUtils.createPrintWriter(
                        res,
                        frContext.getServerConfigManager()
                                .getServerCharset());
                writer
                        .write(Inter
                                .getLocText("Registration-The_Registration_code_is_invalid"));
                writer.flush();
                writer.close();
                return;
            }

            String mac = BaseCoreUtils.GetMacAddress();
            // When the license host cannot be reached, the client gets the quoted form data
            // mac=...&regisCode=... instead, and nothing is saved.
            if (!WebUtils.testRemoteHost("www.license-server.example")) {
                PrintWriter writer = WebUtils.createPrintWriter(res,
                        frContext.getServerConfigManager().getServerCharset());
                writer.write(new StringBuffer().append("\"mac=").append(mac)
                        .append("&regisCode=").append(registrationCode)
                        .append("\"").toString());
                writer.flush();
                writer.close();
                return;
            }
            String data = new StringBuffer().append("mac=").append(mac).append(
                    "&regisCode=").append(registrationCode).toString();

            InputStream inputStream = WebUtils.doPostByUrl(
                    "http://www.license-server.example/FRServer?op=register", data
            );

            // A reply with exactly one available byte whose value is 49 ends the request with the
            // already-used message before the registration is saved.
            if (inputStream.available() == 1 && inputStream.read() == 49) {
                PrintWriter writer = WebUtils.createPrintWriter(res,
                        frContext.getServerConfigManager().getServerCharset());
                writer.write("\"The code has be used\"");
                writer.flush();
                writer.close();
                return;
            }

            // The registration is persisted only after the server has answered. From here on, the
            // server's reply is the plaintext that gets encrypted.
            registration.saveXMLFile();

            ObjectInputStream keyIn = new ObjectInputStream(BaseUtils
                    .readResource("/com/fr/base/core/project/secret.key"));

            Key key = (Key) keyIn.readObject();
            keyIn.close();
            Cipher cipher2 = Cipher.getInstance("AES");
            cipher2.init(Cipher.ENCRYPT_MODE, key);

            // FileOutputStream rewrites the file from its start, and the file is marked read-only
            // once it has been written.
            File testFile = getTextFile();


            OutputStream out = new FileOutputStream(testFile);

            crypt(inputStream, out, cipher2);
            inputStream.close();

            out.flush();
            out.close();
            testFile.setReadOnly();
        } catch (Exception e) {

            WebUtils.error(req, res, e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the path by appending WEB-INF, resources and the file name directly to the web
     * server's real path, with no separator inserted before WEB-INF. An empty file is created when
     * none exists.
     */
    private static File getTextFile() throws IOException {
        File testFile = new File(new StringBuffer().append(
                WebUtils.getWebServerRealPath(FRContext.getFRContext()
                        .getServletContext()))
                .append("WEB-INF").append(File.separator).append("resources")
                .append(File.separator).append("FineReport.frx").toString());

        if (!testFile.exists()) {
            testFile.createNewFile();
        }
        return testFile;
    }

    /**
     * Runs in through the cipher into out, encrypting or decrypting according to how the cipher
     * was initialized. Full blocks of getBlockSize() bytes go through update, and the loop ends at
     * the first read shorter than a block. That last piece goes to doFinal, which applies the
     * padding. For AES with 16-byte blocks, a 40-byte stream gives two updates of 16 bytes and a
     * doFinal over the last 8. Neither stream is closed here.
     */
    public static void crypt(InputStream in, OutputStream out, Cipher cipher)
            throws IOException, GeneralSecurityException {
        int blockSize = cipher.getBlockSize();
        int outputSize = cipher.getOutputSize(blockSize);
        byte[] inBytes = new byte[blockSize];
        byte[] outBytes = new byte[outputSize];

        int inLength = 0;
        boolean more = true;
        while (more) {
            inLength = in.read(inBytes);
            if (inLength == blockSize) {
                int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
                out.write(outBytes, 0, outLength);
            } else {
                more = false;
            }

        }
        // inLength is -1 at end of stream, so only a positive count is passed to doFinal;
        // otherwise the no-argument doFinal finishes the cipher.
        if (inLength > 0) {
            outBytes = cipher.doFinal(inBytes, 0, inLength);
        } else {
            outBytes = cipher.doFinal();
        }
        out.write(outBytes);
    }
}
