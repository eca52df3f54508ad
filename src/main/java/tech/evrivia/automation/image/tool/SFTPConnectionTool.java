/*
 * Holds one static SFTP channel, opened on the first getInstance call, and uses it to list,
 * download, upload and delete remote files for a batch of first-image conversions.
 * connectAndDownloadFile and downladPriorityList each build a list of .jpg names for a brand. They
 * drop names already present in the remote new-image folder, skip names recorded in a local error
 * folder, and pass each remaining file to downloadAndConvertFile. That method downloads the jpg
 * when no local copy exists, runs ImageConvertTraceService on it, waits for the resulting png and
 * uploads it. Most methods work on the static sftp field, so getInstance must run first;
 * disconnect clears both static fields so a later getInstance reconnects.
 */
package tech.evrivia.automation.image.tool;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.automation.image.convert.ImageConvertTraceService;

public class SFTPConnectionTool {

	private static final Logger log = LoggerFactory.getLogger(SFTPConnectionTool.class);

	/*
	 * 服务器配置信息 (the System properties sftp.host and sftp.port override host and port)
	 */
	private static final String host = "203.0.113.10";
	private static final int port = 22;
	private static final String username = "sftpuser";
	private static final String password = "PASSWORD_PLACEHOLDER";

	/**
	 * Static channel shared by all callers; it is set from connect's result in getInstance and
	 * reset to null by disconnect.
	 */
	private static ChannelSftp sftp;

	private static SFTPConnectionTool instance = null;

	/**
	 * Number of extra conversion attempts allowed after a failure in downloadAndConvertFile; with
	 * 0, the first failure goes straight to the error handling.
	 */
	private static final int max_covert_error = 0;
	/**
	 * Threshold at which the batch loops reset their count of successful files.
	 */
	private static final int max_restart = 100;

	private SFTPConnectionTool() {

	}

	public static SFTPConnectionTool getInstance() {
		// Connects only when no instance exists, taking host and port from the sftp.host and
		// sftp.port system properties when they are set. The instance is stored even if connect
		// returned null.
		if (instance == null) {
			instance = new SFTPConnectionTool();
			sftp = instance.connect(System.getProperty("sftp.host", host), Integer.getInteger("sftp.port", port), username, password);
		}

		return instance;
	}

	/**
	 * 连接sftp服务器
	 * 
	 * @param host     主机
	 * @param port     端口
	 * @param username 用户名
	 * @param password 密码
	 * @return sftp通道，连接失败时为null
	 */
	public ChannelSftp connect(String host, int port, String username, String password) {
		ChannelSftp sftp = null;
		try {
			JSch jsch = new JSch();
			// Host keys are checked against ~/.ssh/known_hosts, and StrictHostKeyChecking=yes
			// below makes the session refuse hosts not listed there.
			jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");

			Session sshSession = jsch.getSession(username, host, port);
			sshSession.setPassword(password);
			Properties sshConfig = new Properties();
			sshConfig.put("StrictHostKeyChecking", "yes");
			sshConfig.put("PreferredAuthentications", "publickey,keyboard-interactive,password");
			sshSession.setConfig(sshConfig);
			sshSession.connect();
			log.info("SFTP Session connected.");
			Channel channel = sshSession.openChannel("sftp");
			channel.connect();
			sftp = (ChannelSftp) channel;
			log.info("Connected to " + host);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		// The value is null when any step above threw, because the exception is only logged.
		return sftp;
	}

	/**
	 * 递归创建目录
	 * 
	 * @param createpath 目标目录绝对路径
	 * @param sftp       sftp
	 * @throws Exception 异常
	 */
	public void createDir(String createpath, ChannelSftp sftp) throws Exception {
		try {
			// An existing directory just becomes the current one on the shared channel.
			if (isDirExist(createpath)) {
				this.sftp.cd(createpath);
				return;
			}
			// Walks the absolute path from root one segment at a time and creates each missing
			// level. For example, /a/b/c checks /a/, then /a/b/, then /a/b/c/. Empty segments from
			// a leading or doubled slash are skipped.
			String[] pathArry = createpath.split("/");
			StringBuffer filePath = new StringBuffer("/");
			for (String path : pathArry) {
				if (path.equals("")) {
					continue;
				}
				filePath.append(path + "/");
				if (isDirExist(filePath.toString())) {
					sftp.cd(filePath.toString());
				} else {
					// 建立目录
					sftp.mkdir(filePath.toString());
					// 进入并设置为当前目录
					sftp.cd(filePath.toString());
				}
			}
			this.sftp.cd(createpath);
		} catch (SftpException e) {
			// Any SFTP failure is rethrown as a plain Exception whose message carries only the
			// path.
			throw new Exception("创建路径错误：" + createpath);
		}
	}

	/**
	 * 判断目录是否存在
	 * 
	 * @param directory 绝对路径
	 */
	public boolean isDirExist(String directory) {
		boolean isDirExistFlag = false;
		try {
			// lstat does not follow symlinks, so a link to a directory reports false, and an
			// existing plain file also reports false.
			SftpATTRS sftpATTRS = sftp.lstat(directory);
			isDirExistFlag = true;
			return sftpATTRS.isDir();
		} catch (Exception e) {
			// A path that lstat reports as missing leaves the flag false.
			if (e.getMessage().toLowerCase().equals("no such file")) {
				isDirExistFlag = false;
			}
		}
		return isDirExistFlag;
	}

	/**
	 * 上传文件
	 * 
	 * @param directory  上传的目录
	 * @param uploadFile 要上传的文件路径
	 */
	public boolean upload(String directory, String uploadFile) {
		try {
			try {
				// Makes sure the remote directory exists and is current, so the put below stores
				// the file under its own name there. Any failure, including a missing local file,
				// is logged and returned as false.
				createDir(directory, sftp);
			} catch (Exception e1) {
				throw new Exception("创建路径失败：" + directory);
			}
			sftp.cd(directory);
			File file = new File(uploadFile);
			try (FileInputStream fileInputStream = new FileInputStream(file)) {
				sftp.put(fileInputStream, file.getName());
			}
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return false;
	}

	/**
	 * 下载文件
	 * 
	 * @param downloadFilePath   源文件的完整路径 eg：/temp/download/aa.txt
	 * @param saveFile 存在本地的路径 eg: c:\aa\aa.txt
	 */
	public boolean download(String downloadFilePath, File saveFile) {
		boolean downloadResult = false;
		try {
			// Splits at the last '/' into a directory and a name; for example, /a/b/x.jpg changes
			// into /a/b and fetches x.jpg. A path without '/' fetches nothing and returns false.
			int i = downloadFilePath.lastIndexOf('/');
			if (i != -1) {
				sftp.cd(downloadFilePath.substring(0, i));
				// Opening the stream creates or truncates saveFile even when the get that follows
				// fails.
				try (FileOutputStream fileOutputStream = new FileOutputStream(saveFile)) {
					sftp.get(downloadFilePath.substring(i + 1), fileOutputStream);
				}
				downloadResult = true;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return downloadResult;
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath 要删除文件的路径
	 */
	public boolean deleteServerFile(String filePath) {
		try {
			// A relative path resolves against the channel's current directory, which other
			// methods change with cd. A failure returns false without logging.
			sftp.rm(filePath);
			return true;
		} catch (SftpException e) {
			return false;
		}
	}

	/**
	 * 删除stfp文件
	 * 
	 * @param directory  要删除文件所在目录
	 * @param deleteFile 要删除的文件
	 */
	public void delete(String directory, String deleteFile) {
		try {
			// Leaves the shared channel in this directory, which affects later relative calls.
			sftp.cd(directory);
			sftp.rm(deleteFile);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * 关闭连接 server
	 */
	public void disconnect() {
		if (sftp != null) {
			try {
				// Closes the SSH session and then the channel; the fields are cleared even when
				// sftp was already null.
				sftp.getSession().disconnect();
			} catch (JSchException e) {
				log.error(e.getMessage());
			}
			sftp.quit();
			sftp.disconnect();
		}
		sftp = null;
		instance = null;
	}

	/**
	 * 列出目录下的文件
	 * 
	 * @param directory 要列出的目录
	 * @return 目录下的条目
	 * @throws SftpException
	 */
	@SuppressWarnings("unchecked")
	public Vector<ChannelSftp.LsEntry> listFiles(String directory) throws SftpException {
		// Returns the raw entries, directories included; the unchecked suppression covers JSch's
		// untyped Vector.
		return sftp.ls(directory);
	}

	public Set<String> getFileNameSet(String directory) {
		Set<String> fileName = new HashSet<>();
		try {
			// Remote counterpart of FirstImagePathUtils.getFileNameSet that keeps names without
			// extension. On an SFTP error it returns whatever was collected so far, possibly an
			// empty set, which callers then treat as nothing uploaded.
			Vector<ChannelSftp.LsEntry> entryList = listFiles(directory);
			for (ChannelSftp.LsEntry entry : entryList) {
				String baseName = FilenameUtils.getBaseName(entry.getFilename());
				fileName.add(baseName);
			}
		} catch (SftpException e) {
			e.printStackTrace();
		}
		return fileName;
	}
	/**
	 * Handles one jpg and returns true only when its png was uploaded. False means either a png
	 * already existed locally, or the download, conversion, png wait or upload failed. fileKey,
	 * the name without extension, links the jpg, the local png, the error copy and the remote png.
	 */
	private boolean downloadAndConvertFile(ImageConvertTraceService imageConvertService, String remoteRootPath, String uploadRootPath, String downloadPath, String convertImagePath, File localFile, File errorDir) {
		boolean processResult = true;
		int errorCount = 0;
		String fileName = localFile.getName();
		String fileKey = FilenameUtils.getBaseName(fileName);
		
		// Checked before any download, so a file that is already converted costs no network
		// traffic.
		Set<String> hasConvertImageFile = FirstImagePathUtils.getFileNameSet(convertImagePath);
		if (hasConvertImageFile.contains(fileKey)) {    // 如果已经存在对应的png文件了，则忽略这个文件
			log.info("The local Png file has converted and uploaded to server," + fileKey);
			return false;
		}
		
		Set<String> hasDonwloadFile = FirstImagePathUtils.getFileNameSet(downloadPath);
		boolean downloadResult = true;
		// A local file with the same base name counts as downloaded, whatever its extension.
		if (!hasDonwloadFile.contains(fileKey)) {	// 本地存储中无该文件，则先下载该文件
			String remotePath = remoteRootPath + fileName;
			downloadResult = download(remotePath, localFile);
		}
		
		if (downloadResult) {
			// Re-read after the download. bitLength() > 10 means a size of at least 1024 bytes, so
			// smaller files skip conversion and go straight to waiting for a png.
			Set<String> hasConvertImageNameSet = FirstImagePathUtils.getFileNameSet(convertImagePath);
			if (!hasConvertImageNameSet.contains(fileKey)
					&& FileUtils.sizeOfAsBigInteger(localFile).bitLength() > 10) {
				boolean convertResult = false;
				// When convertImage returns false without throwing, that counts as a conversion
				// error below, so it is not called again without limit.
				while (!convertResult) {
					try {
						convertResult = imageConvertService.convertImage(localFile.getAbsolutePath()); 
						if (!convertResult) {
							throw new Exception("convertImage returned false");
						}
						// The output is taken from a fixed file name in convertImagePath and
						// renamed to fileKey.png, the name the wait loop polls for. renameTo's
						// result is not checked, so a failed rename surfaces later as the png
						// timeout.
						File pngImageFile = new File(convertImagePath, "design-7296fb17-18c3-4e85-875f-c9f017c1d897.png");
						pngImageFile.renameTo(new File(convertImagePath, fileKey + ".png"));
					} catch (Exception e) {
						log.info("covert the file error: " + e.getMessage());
						// With max_covert_error at 0, this branch is never taken and the first
						// exception goes to the else branch, which ends the loop.
						if (errorCount < max_covert_error) {
							convertResult = false;
							errorCount++;
						} else {
							convertResult = true;
							processResult = false;

							try {
								// A copy in errorDir makes isErrorFile skip this name on later
								// runs. The jpg is also uploaded to a remote error folder, made
								// when missing; a mkdir failure there is ignored.
								FileUtils.copyFileToDirectory(localFile, errorDir);
								try {
									String serverError = remoteRootPath + "/error";
									if (!isDirExist(serverError)) {
										sftp.mkdir(serverError);
									}
									upload(serverError, localFile.getAbsolutePath());
								} catch (Exception e1) {
								}
							} catch (IOException e1) {
								log.info("move error file error: " + e1.getMessage());
							}
						}
					}
				}
			}
			
			// processResult is false here only after a conversion failed for good, which goes to
			// the error branch below without waiting for a png.
			if (processResult) {
				File pngImageFile = new File(convertImagePath, fileKey + ".png");	// 等待对应png文件生成，然后上传至服务器
				int times = 0;

				while (!pngImageFile.exists()) {
					try {
						// An interrupt is printed and swallowed, so polling goes on and the
						// thread's interrupt status stays cleared.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pngImageFile = new File(convertImagePath, fileKey + ".png");
					times += 1;
					if (times > 6) {
						break;	// 3 second * 7 = 21 second
					}
				}
				
				if (pngImageFile.exists()) {
					// Uploads into the remote new-image folder, whose base names later runs read
					// back to drop this jpg from their work list.
					boolean uploadResult = upload(uploadRootPath, pngImageFile.getAbsolutePath());
					if (uploadResult) {
					} else {
						processResult = false;
						log.error("Upload File error: " + localFile.getAbsolutePath());
					}
				} else {
					processResult = false;
					log.error("Convert File error, the png file is not exists: " + localFile.getAbsolutePath());
				}
			} else {
				processResult = false;
				log.error("Convert File error, the error time beyonds the max_covert_error: " + localFile.getAbsolutePath());
			}
		} else {
			processResult = false;
			log.error("Download File error: " + localFile.getAbsolutePath());
		}
		return processResult;
	}

	private void clearHasUpload(String uploadRootPath) {
	}

	public void connectAndDownloadFile(String downloadPath, String convertImagePath, String branName, 
			ImageConvertTraceService imageConvertService, int index) throws SftpException {
		log.info("Start total file convert");
		
		Vector<ChannelSftp.LsEntry> files = null;	
		// Remote folders are derived from branName. errorDir is a local subfolder of downloadPath
		// whose base names mark jpgs to skip.
		String remoteRootPath = FirstImagePathUtils.getServerOrgFilePath(branName);
		String uploadRootPath = FirstImagePathUtils.getServerNewFilePath(branName);
		File errorDir = new File(downloadPath, "error");	
		// An SftpException here, such as an unreadable remote folder, propagates to the caller
		// before any file is processed.
		files = listFiles(remoteRootPath);

		List<String> serverFileList = new ArrayList<>();
		for (ChannelSftp.LsEntry file : files) {
			String fileName = file.getFilename();
			serverFileList.add(fileName);
		}
		
		// 根据上传路径中的文件名，将这些文件名从服务器中的文件列表中删除
		Set<String> hasUploadFileNameSet = getFileNameSet(uploadRootPath);
		for (String fileKey : hasUploadFileNameSet) {
			// Removes the exact name key + ".jpg", so remote files with other extensions or letter
			// case stay in the list.
			serverFileList.remove(fileKey + ".jpg");
		}
		
		// index is a start position in the filtered list, so a resumed run skips the first index
		// names. An index equal to the size runs no iterations.
		if (index > serverFileList.size()) {
			return;
		}
		
		int count = 0;
		for (int i = index; i < serverFileList.size(); i++) {
			if (count > max_restart) {
				count = 0;
			}
			
			String fileName = serverFileList.get(i);
			// indexOf scans the list on every pass and, since ls names are unique, gives the same
			// value as i.
			log.info("Total Image Count:" + serverFileList.size() + ", Current Image Index is " + serverFileList.indexOf(fileName));
			
			if (fileName.endsWith(".jpg")) {
				if (isErrorFile(errorDir, downloadPath, fileName)) {
					log.info("The error file skip " + fileName);
					continue;
				} else {
					// The local copy keeps the remote name, so its base name matches the keys used
					// in the convert, error and upload folders.
					File localFile = new File(downloadPath, fileName);	// 本地保存路径

					// An exception from one file is logged and the loop moves on to the next.
					try {
						boolean convertResult = downloadAndConvertFile(imageConvertService, remoteRootPath, uploadRootPath, downloadPath, convertImagePath, localFile, errorDir);
						if (convertResult) {
							count += 1;
						}
					} catch (Exception e) {
						log.info("convert file error: " + e.getMessage());
					}
				}
			}
		}
	}

	private boolean isErrorFile(File errorDir, String downloadPath, String fileName) {
		String fileKey = FilenameUtils.getBaseName(fileName);

		// Creates errorDir on demand so getFileNameSet can list it. Matching is by base name, so
		// any file named a.* in errorDir blocks a.jpg.
		if (!errorDir.exists()) {
			errorDir.mkdirs();
		}
		
		Set<String> errorFileSet = FirstImagePathUtils.getFileNameSet(errorDir.getAbsolutePath());
		return errorFileSet.contains(fileKey);
	}

	public void downladPriorityList(String imageRootPath, ImageConvertTraceService imageConvertService, List<String> spuList, String branName) {
		log.info("Start downlad priority list");
		int count = 0;

		// Unlike connectAndDownloadFile, which takes local folders from its caller, this derives
		// them from imageRootPath and creates them.
		String convertImagePath = FirstImagePathUtils.getConvertNewFilePath(imageRootPath, branName);
		String downloadPath = FirstImagePathUtils.getConvertOrgFilePath(imageRootPath, branName);
		String remoteRootPath = FirstImagePathUtils.getServerOrgFilePath(branName);	
		String uploadRootPath = FirstImagePathUtils.getServerNewFilePath(branName);
		
		List<String> serverFileList = new ArrayList<>();
		for (String spu : spuList) {
			// Each entry must have exactly two comma-separated fields, and only the second is
			// used. For example, "x,AB 12" with branName "My Brand" gives
			// My---Brand-----AB---12.jpg.
			String[] spuTup = spu.split(",");
			if (spuTup.length != 2) {
				log.error("spu error:" + spu);
				continue;
			}
			
			String npm = spuTup[1].replaceAll(" ", "---");
			// Spaces are replaced only for the file name; the folder paths above were already
			// built from the unmodified branName.
			branName = branName.replaceAll(" ", "---");
			String fileName = branName + "-----" + npm + ".jpg";
			serverFileList.add(fileName);
		}
		
		// Filtered the same way as connectAndDownloadFile, but the names are not checked against a
		// remote listing, so a missing remote file shows up as a download failure.
		Set<String> hasUploadFileNameSet = getFileNameSet(uploadRootPath);
		for (String fileKey : hasUploadFileNameSet) {
			serverFileList.remove(fileKey + ".jpg");
		}

		for (String fileName : serverFileList) {
			if (count > max_restart) {
				count = 0;
			}
			
			log.info("Total Image Count:" + serverFileList.size() + ", Current Image Index is " + serverFileList.indexOf(fileName));
			// A new File object for the same error folder is built on every pass; isErrorFile
			// creates the folder if it is missing.
			File errorDir = new File(downloadPath, "error");
			if (isErrorFile(errorDir, downloadPath, fileName)) {
				log.info("The error file skip " + fileName);
				continue;
			}

			File localFile = new File(downloadPath, fileName);
			try {
				boolean convertResult = downloadAndConvertFile(imageConvertService, remoteRootPath, uploadRootPath, downloadPath, convertImagePath, localFile, errorDir);
				if (convertResult) {
					count += 1;
				}
			} catch (Exception e) {
				log.info("Download and convert file error: " + e.getMessage());
			}
		}
	}
}
