/*
 * Sends SMTP mail through JavaMail from one class-wide set of connection properties. setSMTPHost
 * fills them with host, port and credentials, and each send builds a session from whatever they
 * hold then, so it must run first and its values apply to every later send from any caller. The
 * shorter send overloads fill the missing cc, bcc, attachment and format arguments with null and
 * end in the eight-argument form, which builds a multipart message and sends it to all To, Cc and
 * Bcc addresses in one transfer.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 邮件helper类
 */
public class MailHelper {
	
	/**
	 * Shared, mutable state: entries are only added or overwritten, never removed.
	 */
	private static Properties mailProperties = new Properties();

	/**
	 * 设置邮件服务器
	 * @param smtpHost 邮件服务器，如：smtp.163.com，smtp.gmail.com等
	 * @param urserName 登录邮件服务器的用户名，一般就是你得邮箱地址，
	 * 如smtp.163.com服务器的话，就是you@163.com;smtp.gmail.com服务器的话就是
	 * you@gmail.com;或者就是you@，也就是yourname@yourdomain.com
	 * @param password 登录密码
	 */
	public static void setSMTPHost(String smtpHost, String urserName,
			String password) {
		mailProperties.put("mail.smtp.host", smtpHost);
		// The port comes from server configuration, except for smtp.gmail.com, where the branch
		// below replaces it with 465.
		mailProperties.put("mail.smtp.port", String.valueOf(FRContext.getFRContext().getServerConfigManager().getMailPort()));
		mailProperties.put("mail.transport.protocol", "smtp");
		// The host is compared exactly, so a spelling such as "SMTP.gmail.com" skips the SSL
		// settings; once set, the socket-factory keys stay in the properties for later calls with
		// other hosts.
		if("smtp.gmail.com".equals(smtpHost)){
			mailProperties.setProperty("mail.smtp.socketFactory.class",
			"javax.net.ssl.SSLSocketFactory");
			mailProperties.setProperty("mail.smtp.socketFactory.fallback",
			"false");
			mailProperties.setProperty("mail.smtp.port", "465");
			mailProperties.setProperty("mail.smtp.socketFactory.port", "465");
		}
		
		// Authentication is always switched on, and the credentials are kept under mail.user and
		// mail.password for send to hand to MailAuthenticator.
		mailProperties.put("mail.smtp.auth", "true");
		mailProperties.put("mail.user", urserName);
		mailProperties.put("mail.password", password);

	}
	
	/**
	 * 发送邮件，没有抄送和密送
	 * @param toAddress 发送到哪里去，多个地址用逗点分开，如：you1@163.com,you2@163.com,...
	 * @param fromAddress 邮件发件人，可以不填写
	 * @param subject 邮件主题
	 * @param bodyContent 邮件内容
	 * @throws MessagingException 邮件异常
	 */
	public static void send(String toAddress, String fromAddress, String subject, String bodyContent) throws MessagingException  {
		send(toAddress,  fromAddress,  subject,  bodyContent,null);
	}
	
	/**
	 * 发送邮件，没有抄送和密送
	 * @param toAddress 发送到哪里去，多个地址用逗点分开，如：you1@163.com,you2@163.com,...
	 * @param fromAddress 邮件发件人，可以不填写
	 * @param subject 邮件主题
	 * @param bodyContent 邮件内容
	 * @param attach 邮件附件，如果没有附件，可以设置为null
	 * @throws MessagingException 邮件异常
	 */
	public static void send(String toAddress, String fromAddress, String subject, String bodyContent, File attach) throws MessagingException  {
		send(toAddress, null, null,fromAddress,subject,bodyContent,attach);
	}
	
	/**
	 * 发送邮件，　
	 * @param toAddress 发送到哪里去，多个地址用逗点分开，如：you1@163.com,you2@163.com,...
	 * @param ccAddress 抄送哪些邮件地址，格式同上
	 * @param bccAddress 秘密抄送到哪些地址，格式同上，发送给收件人时看不到发给了哪些人
	 * @param fromAddress 邮件发件人，可以不填写
	 * @param subject 邮件主题
	 * @param bodyContent 邮件内容
	 * @param attach 邮件附件，如果没有附件，可以设置为null
	 * @throws MessagingException
	 */
	public static void send(String toAddress, String ccAddress, String bccAddress, String fromAddress, String subject, String bodyContent, File attach) throws MessagingException  {
		send(toAddress,ccAddress,bccAddress,fromAddress,subject,bodyContent,attach,null);
	}
	
	/**
	 * 发送邮件，　
	 * @param toAddress 发送到哪里去，多个地址用逗点分开，如：you1@163.com,you2@163.com,...
	 * @param ccAddress 抄送哪些邮件地址，格式同上
	 * @param bccAddress 秘密抄送到哪些地址，格式同上，发送给收件人时看不到发给了哪些人
	 * @param fromAddress 邮件发件人，可以不填写
	 * @param subject 邮件主题
	 * @param bodyContent 邮件内容
	 * @param attach 邮件附件，如果没有附件，可以设置为null
	 * @param format 邮件内容的类型。如果为null，直接调用javax.mail.internet.MimeBodyPart的setText方法设置内容，否则就调用setContent
	 * @throws MessagingException
	 */
	public static void send(String toAddress, String ccAddress, String bccAddress, String fromAddress, String subject, String bodyContent, File attach,String format) throws MessagingException  {
		Session mailSession = Session.getInstance(mailProperties,
				new MailAuthenticator(mailProperties.getProperty("mail.user"),
						mailProperties.getProperty("mail.password")));

		Message message = new MimeMessage(mailSession);
		if (toAddress != null && toAddress.length() > 0){
			message.setRecipients(Message.RecipientType.TO, InternetAddress
					.parse(toAddress));
		}
			
		if (ccAddress != null && ccAddress.length() > 0){
			message.setRecipients(Message.RecipientType.CC, InternetAddress
				.parse(ccAddress));
		}
			
		if (bccAddress != null && bccAddress.length() > 0){
			message.setRecipients(Message.RecipientType.BCC, InternetAddress
				.parse(bccAddress));
		}
			
		if (fromAddress != null && fromAddress.length() > 0){
			message.setFrom(new InternetAddress(fromAddress));
		}else{
			fromAddress = Inter.getLocText("HTML-Report_Mail_Server");
		}

		MimeBodyPart mimeBodyPart = new MimeBodyPart();
		// A null format sends bodyContent as plain text; any other value is used as the MIME type,
		// for example "text/html;charset=UTF-8" for an HTML body.
		if(format== null)
		{
			mimeBodyPart.setText(bodyContent);
		}
		else
		{
			mimeBodyPart.setContent(bodyContent, format);
		}
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(mimeBodyPart);

		message.setSubject(subject);
		// The multipart is set before the optional file part is added; this works because the same
		// object is changed in place and saveChanges below rewrites the headers.
		message.setContent(multipart);
		message.setSentDate(new Date());

		// An attachment whose file does not exist is skipped without error.
		if (attach != null && attach.exists()) {
			MimeBodyPart mimeBodyPart2 = new MimeBodyPart();
			FileDataSource fileDataSource = new FileDataSource(attach);
			mimeBodyPart2.setDataHandler(new DataHandler(fileDataSource));
			mimeBodyPart2.setFileName(attach.getName());
			multipart.addBodyPart(mimeBodyPart2);
		}

		message.saveChanges();
		Transport transport = mailSession.getTransport("smtp");
		transport.connect();
		Address[] to = message.getRecipients(Message.RecipientType.TO);
		if (to == null)
			to = new Address[0];
		Address[] cc = message.getRecipients(Message.RecipientType.CC);
		if (cc == null)
			cc = new Address[0];
		Address[] bcc = message.getRecipients(Message.RecipientType.BCC);
		if (bcc == null)
			bcc = new Address[0];
		// Missing groups count as empty arrays, and the three are joined in To, Cc, Bcc order:
		// with 2 To, 1 Cc and no Bcc the array has 3 entries, the Cc address at index 2.
		Address[] all = new Address[to.length + cc.length + bcc.length];
		System.arraycopy(to, 0, all, 0, to.length);
		System.arraycopy(cc, 0, all, to.length, cc.length);
		System.arraycopy(bcc, 0, all, to.length + cc.length, bcc.length);
		try {
			transport.sendMessage(message, all);
		} finally {
			transport.close();
		}
	}
}
