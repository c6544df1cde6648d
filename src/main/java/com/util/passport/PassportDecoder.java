/*
 * Reads an NFC passport or ID chip and copies its data into an ePassportInfo. startDecode checks
 * the three key strings and the intent, then passes an IsoDep, or null for the default
 * CardConnection, to decodeCard. decodeCard opens a PassportSession, tries PACE, falls back to BAC
 * when a plain read fails, loads a fixed set of files into a CardFileSet and hands each to
 * fillPassportInfo. isPassCard only tests that a session opens and the applet can be selected.
 * startDecode records its failures in the static errorInfo, which is shared by all instances and
 * read through getErrorInfo.
 */
package com.util.passport;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.obdeLor.JNIReadTwoCard;
import com.readePassport.PassportImageDecoder;
import com.readePassport.ePassportInfo;
import com.util.jm.BacKey;
import com.util.jm.PassportSession;
import com.util.jm.data.BiometricRecord;
import com.util.jm.data.CardElement;
import com.util.jm.data.CardFileSet;
import com.util.jm.data.DataGroup;
import com.util.jm.data.DataGroup11;
import com.util.jm.data.DataGroup12;
import com.util.jm.data.DataGroup14;
import com.util.jm.data.DataGroup15;
import com.util.jm.data.DataGroup5;
import com.util.jm.data.DataGroup6;
import com.util.jm.data.DataGroup7;
import com.util.jm.data.FaceDataGroup;
import com.util.jm.data.FaceImage;
import com.util.jm.data.FileElement;
import com.util.jm.data.FileList;
import com.util.jm.data.FingerprintDataGroup;
import com.util.jm.data.IrisDataGroup;
import com.util.jm.data.MrzDataGroup;
import com.util.jm.data.SignerCertificateElement;
import com.util.jm.data.X509CertificateFile;
import com.util.smart.CardConnection;
import com.util.smart.CardFile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class PassportDecoder {
    /**
     * Last failure message. Only startDecode writes it, so a failure inside decodeCard leaves the
     * previous text in place.
     */
    private static String errorInfo = "";
    private static CVCPublic cvcPublic;
    /**
     * Log tag for the warnings written when PACE setup or the optional 0x010B file fails.
     */
    private final String TAG = "DecodeInfo";

    static {
        // Runs once when the class loads. Inserting the Bouncy Castle provider at position 1 makes
        // JCA lookups prefer it over the platform providers for the algorithms the session code
        // asks for.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }


    /**
     * 返回库的错误信息
     *
     * @return 错误信息
     */
    public static String getErrorInfo() {
        return errorInfo;
    }

    /**
     * 判断卡片读取成功或者nfc连接失败
     *
     * @return 读卡成功返回true，否则返回false
     */
    public static boolean isPassCard(Object event, Object userDatas) {
        // The cast happens before the try block, so a non-Intent object throws ClassCastException
        // instead of returning false.
        Intent intent = (Intent) event;

        boolean iSreseut = true;
        IsoDep isoDep = null;
        PassportSession ps = null;
        try {
	    /*
	     * 1、读取一个NFC标签
	     */
            Tag tag = null;
            // A tag is taken only from a tech-discovered intent that carries EXTRA_TAG. Otherwise
            // tag stays null and the default connection below is used.
            if (intent != null) {
                if (intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)
                        && intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
                    tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                }
            }

	    /*
	     * 2、从NFC标签读取IsoDep接口
	     */
            CardConnection connection;
            if (tag != null) {
                isoDep = IsoDep.get(tag);
                connection = CardConnection.getInstance(isoDep);
            } else {
                // Without a tag, the connection comes from getInstance("") and receives userDatas
                // as user data. The IsoDep path sets no user data.
                connection = CardConnection.getInstance("");
                if (connection != null)
                    connection.setUserData(userDatas);
            }
            // Success means the session opened and selectApplet(true) returned without throwing.
            // No data file is read.
            ps = new PassportSession(connection);
            ps.open();
            ps.selectApplet(true);

        } catch (Exception e) {
            e.printStackTrace();
            iSreseut = false;
        }

        // Cleanup runs on both outcomes, and the session is closed before the IsoDep it may be
        // using.
        if (ps != null)
            ps.close();
        if (isoDep != null)
            try {
                isoDep.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return iSreseut;
    }


    /**
     * Returns 41 for every problem detected here, and otherwise whatever decodeCard returns, which
     * is 90 or 41. A null event skips the NFC checks and decodes over the connection from
     * getInstance("").
     */
    public final int startDecode(Object event_them, Intent event, String strToken, String strEndTIme, String strEndIssleTime,
                           ePassportInfo passportInfo, boolean randomRead) {

        // All three strings feed BacKey in decodeCard, so each must be non-empty. They must also
        // be non-null, because isEmpty is called outside any try.
        if (!strToken.isEmpty() && !strEndTIme.isEmpty() && !strEndIssleTime.isEmpty()) {
            if (event != null) {
                try {
                    if (event.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {

                        if (event.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
                            // decodeCard catches its own exceptions and returns 41, so the catch
                            // below only sees failures from reading the intent.
                            return decodeCard(event_them, IsoDep.get((Tag) event.getExtras().getParcelable(NfcAdapter.EXTRA_TAG)), strToken, strEndTIme, strEndIssleTime, passportInfo, randomRead);
                        } else {
                            errorInfo = "获取NFC句柄失败!";
                        }
                    } else {
                        errorInfo = "获取NFC连接状态失败!";
                    }
                } catch (Exception e) {
                    errorInfo = "读取过程出现异常!";
                }
            } else {
                return decodeCard(event_them, (IsoDep) null, strToken, strEndTIme, strEndIssleTime, passportInfo, randomRead);
            }
        } else {
            errorInfo = "无法获取解密key!";
        }

        // Reached only after one of the error messages above has been set.
        return 41;
    }

    /**
     * Before each stage, the JNIReadTwoCard callback receives iProgress, which then increments, so
     * the callback sees 0, 1, 2 and so on in order. How far the count goes depends on which files
     * are present. Any exception not handled locally ends the read with 41.
     */
    private int decodeCard(Object event_them, IsoDep isoDep, String strToken,
                           String strEndTIme, String strEndIssleTime, ePassportInfo passportInfo, boolean randomRead) {
        int iProgress = 0;
        try {
            JNIReadTwoCard jniReadTwoCard = null;
            if (event_them != null)
                jniReadTwoCard = (JNIReadTwoCard) event_them;

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, ""); // 0
                ++iProgress; // 1
            }

            // BacKey is built from the three strings before any card I/O. The same key serves both
            // PACE and BAC below.
            final BacKey bacKey = new BacKey(strToken,
                    strEndTIme, strEndIssleTime);

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            CardConnection connection;
            // A null isoDep selects the connection from getInstance(""). In both cases event_them
            // is attached as user data before open.
            if (isoDep != null)
                connection = CardConnection.getInstance(isoDep);
            else
                connection = CardConnection.getInstance("");

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }
            if(connection != null)
                connection.setUserData(event_them);
            connection.open();
            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }
            PassportSession ps = new PassportSession(connection);
            ps.open();
            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            // paceFinish becomes true once the file list is parsed, whether or not a signer
            // element was found and doPace ran. Any exception leaves it false, and the read
            // continues without PACE.
            boolean paceFinish = false;
            try {
                // File 0x011C is parsed into elements. Only SignerCertificateElement entries
                // supply the oid and parameter id that doPace needs, and the first one in list
                // order is used.
                final FileList fileList = new FileList(ps.openFile((short) 0x011C));
                final List<SignerCertificateElement> certElements = new ArrayList<SignerCertificateElement>(
                        fileList.elements.size());
                for (final FileElement element : fileList.elements) {
                    if (element instanceof SignerCertificateElement) {
                        certElements.add((SignerCertificateElement) element);
                    }
                }

                if (certElements.size() > 0) {
                    SignerCertificateElement certElement = certElements
                            .iterator().next();
                    ps.doPace(bacKey, certElement.oid, SignerCertificateElement
                            .toParameterSpec(certElement.parameterId));
                }
                paceFinish = true;
            } catch (Exception e) {
                Log.w(TAG, e);
            }

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            // selectApplet is told whether the PACE step completed, and it runs before any data
            // file is opened.
            ps.selectApplet(paceFinish);

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            // Without PACE, a plain read of 0x011E is attempted. If it succeeds, no further
            // authentication is done. If it throws, BAC runs with the same key and the read
            // continues. A BAC failure propagates and yields 41.
            if (!paceFinish) {
                try {
                    final CardFile file = ps.openFile((short) 0x011E);
                    file.read();
                } catch (final Exception e) {
                    ps.doBac(bacKey);
                }
            }

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            // Try to load COM file
            final CardFileSet fileSet = new CardFileSet();

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            CardFile cf;

            // Failing to open 0x011E, 0x011D or 0x0101 ends the read with 41. 0x0102 is added only
            // when randomRead is set. 0x010B is optional, and its failure is only logged.
            cf = ps.openFile((short) 0x011E);
            fileSet.addFile((short) 0x011E, cf, cf.fileLength);

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            cf = ps.openFile((short) 0x011D);
            fileSet.addFile((short) 0x011D, cf, cf.fileLength);

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            // Try to load the mandatory files
            cf = ps.openFile((short) 0x0101);
            fileSet.addFile((short) 0x0101, cf, cf.fileLength);

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            if (randomRead) {
                cf = ps.openFile((short) 0x0102);
                fileSet.addFile((short) 0x0102, cf, cf.fileLength);
            }

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            try {
                cf = ps.openFile((short) 0x010B);
                fileSet.addFile((short) 0x010B, cf, cf.fileLength);
            } catch (Exception e) {
                Log.w(TAG, e);
            }

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }
            final List<Short> fileIds = fileSet.getFileIds();
            // Sorting puts 0x0101 before 0x011D, so the MRZ branch sets szPaperType before the
            // certificate branch reads it. For example, IDs {0x011E, 0x011D, 0x0101, 0x010B} are
            // handled as 0x0101, 0x010B, 0x011D, 0x011E.
            Collections.sort(fileIds);

            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            for (final short fileId : fileIds) {

                // 0x011E has no case and falls through to default, so it is loaded but gets no
                // handler and no progress callback.
                switch (fileId) {

                    // Data Group 1
                    case 0x0101:

                        MrzDataGroup mrzDataGroup = (MrzDataGroup) fileSet
                                .getFile(
                                        (short) 0x0101);
                        fillPassportInfo(passportInfo, mrzDataGroup);

                        if (jniReadTwoCard != null) {
                            jniReadTwoCard.callBackrReadProgress(iProgress,
                                    "");
                            ++iProgress;
                        }
                        break;

                    // Data Group 2
                    case 0x0102:
                        if (randomRead) {
                            FaceDataGroup faceDataGroup = (FaceDataGroup) fileSet
                                    .getFile(
                                            (short) 0x0102);
                            //获得所有图片文件
                            final List<FaceImage> faceImageList = new ArrayList<FaceImage>();
                            // Images from every biometric record are gathered, but only the first
                            // one is decoded into faceImage.
                            List<BiometricRecord> biometricRecordList = faceDataGroup.getRecords();
                            for (BiometricRecord biometricRecord : biometricRecordList) {
                                faceImageList.addAll(biometricRecord.getImages());
                            }

                            // An empty image list, or any failure while reading or decoding, is
                            // rethrown as NullPointerException, which the outer catch turns into
                            // 41.
                            if (faceImageList.size() <= 0) {
                                throw new NullPointerException("");
                            }
                            FaceImage faceImageFile = null;
                            int faceImageLength = 0;
                            String mimeType = "";
                            InputStream inputStream = null;
                            DataInputStream dataInputStream = null;
                            try {
                                faceImageFile = faceImageList.get(0);

                                faceImageLength = faceImageFile.getImageLength();
                                mimeType = faceImageFile.getMimeType();
                                inputStream = faceImageFile.getImageInputStream();
                                dataInputStream = new DataInputStream(inputStream);
                                // The buffer is sized by getImageLength, and readFully fills
                                // exactly that many bytes or throws if the stream ends early.
                                final byte[] byteArray = new byte[faceImageLength];
                                dataInputStream.readFully(byteArray);
                                passportInfo.faceImage = PassportImageDecoder.decode(new ByteArrayInputStream(byteArray), faceImageLength, mimeType);
                            } catch (Exception e) {
                                throw new NullPointerException("");
                            }
                        }
                        if (jniReadTwoCard != null) {
                            jniReadTwoCard.callBackrReadProgress(iProgress,
                                    "");
                            ++iProgress;
                        }
                        break;

                    // Data Group 11
                    case 0x010B:
                        DataGroup dg = (DataGroup) fileSet
                                .getFile(
                                        (short) 0x010B);
                        fillPassportInfo(passportInfo, dg);
                        if (jniReadTwoCard != null) {
                            jniReadTwoCard.callBackrReadProgress(iProgress,
                                    "");
                            ++iProgress;
                        }
                        break;

                    case (short) 0x011D:	/* EF_SOD */
                    {
                        // The issuer name of the signer certificate fills the type name and the
                        // signing department.
                        fillPassportInfo(passportInfo, fileSet.getSignerCertificate());
                    }
                    if (jniReadTwoCard != null) {
                        jniReadTwoCard.callBackrReadProgress(iProgress,
                                "");
                        ++iProgress;
                    }
                    break;
                    default:
                        break;

                }
            }

            try {
                // A failure while closing is only printed, so a read whose files were all handled
                // still returns 90.
                ps.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jniReadTwoCard != null) {
                jniReadTwoCard.callBackrReadProgress(iProgress, "");
                ++iProgress;
            }

            // Reached only when every required file loaded and each handler finished.
            return 90;
        } catch (Exception e) {
            e.printStackTrace();
            return 41;
        }
    }

    /**
     * Turns an RFC 1779 name such as CN=Doc Signer, O=Org, OU=Unit into the map CN→Doc Signer,
     * O→Org, OU→Unit. Keys keep their case, and a later duplicate key replaces an earlier one. A
     * null input gives null.
     */
    private static Map<String, String> parseKeyValues(String x500String) {
        if (x500String == null)
            return null;
        Map<String, String> keyValues = new HashMap<String, String>();
        final String[] arr = x500String.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        if (arr.length <= 0)
            return null;
        for (String s : arr) {
            // Each comma-separated part must contain '=', otherwise ss[1] throws
            // ArrayIndexOutOfBoundsException. A comma inside a quoted value does not split it.
            String[] ss = s.trim().split("=");
            keyValues.put(ss[0], ss[1]);
        }
        return keyValues;
    }

    /**
     * Only the first argument is examined, and its runtime type chooses which fields are written.
     * A certificate fills fields from its issuer name, an MRZ group fills the identity fields, and
     * DG11 fills szCNName. The other data group branches write no field.
     */
    private void fillPassportInfo(ePassportInfo passportInfo, CardElement... cardFiles) {
        CardElement element = cardFiles[0];
        if(element instanceof X509CertificateFile) {
            X509CertificateFile certificate = (X509CertificateFile) element;
            String x500Principal = certificate.getIssuerX500Principal().getName("RFC1779");
            // szPaperType was set earlier by the MRZ branch, which the sorted order in decodeCard
            // guarantees. For CS documents the country is fixed to CHN, and the method returns
            // before the general case.
            if(passportInfo.szPaperType.contains("CS")) {
                if (x500Principal != null) {
                    Map<String, String> keyValues = parseKeyValues(x500Principal);
                    if (keyValues != null) {
                        passportInfo.szTypeFullName = keyValues.get("CN");
                        // Missing O or OU keys come back from the map as null, and string
                        // concatenation writes them into the text as "null".
                        passportInfo.szSignedDepartment = keyValues.get("O") + " " + keyValues.get("OU");
                        passportInfo.szCountry = "CHN";
                    }
                }
                return;
            }
            if (x500Principal != null) {
                Map<String, String> keyValues = parseKeyValues(x500Principal);
                if (keyValues != null) {
                    passportInfo.szTypeFullName = keyValues.get("CN");
                    passportInfo.szSignedDepartment = keyValues.get("O") + " " + keyValues.get("OU");
                }
            }
        }else if(element instanceof DataGroup) {

            if(element instanceof  MrzDataGroup)
            {
                MrzDataGroup nDataGroup = (MrzDataGroup)element;
                // The text after the DG1File prefix of toString is read as the raw MRZ. In the CS
                // case, fields come from fixed offsets: characters 2–10 give szIdNo, 13–18 the
                // expiry, 21–26 the birthday and 42–59 the English name. '<' fillers are removed
                // from each.
                String strDG1Info = nDataGroup.toString().substring(new String("DG1File ").length());
                passportInfo.szPaperType = nDataGroup.mrzInfo.documentCode;
                if(passportInfo.szPaperType.contains("CS"))
                {
                    passportInfo.szIdNo = strDG1Info.substring(2,11).replaceAll("<","");
                    passportInfo.szValidityPeriodEnd = strDG1Info.substring(13,19).replaceAll("<","");
                    passportInfo.szBirthday = strDG1Info.substring(21,27).replaceAll("<","");

                    passportInfo.szENName = strDG1Info.substring(42,60).replaceAll("<","");

                }else {
                    // Other documents take their fields from the parsed mrzInfo. The name joins
                    // the primary and secondary identifiers directly, so "SMITH<" and "JOHN"
                    // become "SMITHJOHN".
                    passportInfo.szENName = (nDataGroup.mrzInfo.primaryIdentifier + nDataGroup.mrzInfo.secondaryIdentifier).replaceAll("<","");
                    passportInfo.szBirthday = nDataGroup.mrzInfo.dateOfBirth.replaceAll("<","");
                    passportInfo.szSex = nDataGroup.mrzInfo.gender.toString().replaceAll("<","");
                    passportInfo.szCountry = nDataGroup.mrzInfo.nationality.replaceAll("<","");
                    passportInfo.szIdNo = nDataGroup.mrzInfo.documentNumber.replaceAll("<","");
                    passportInfo.szValidityPeriodEnd = nDataGroup.mrzInfo.dateOfExpiry.replaceAll("<","");
                    passportInfo.szDocumentID = nDataGroup.mrzInfo.getDocumentId();
                }
            }
            if(element instanceof FaceDataGroup) {
                FaceDataGroup nDataGroup = (FaceDataGroup)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG2File ").length());
            }

            if(element instanceof FingerprintDataGroup)
            {
                FingerprintDataGroup nDataGroup = (FingerprintDataGroup)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG3File ").length());
            }

            if(element instanceof IrisDataGroup)
            {
                IrisDataGroup nDataGroup = (IrisDataGroup)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG4File ").length());
            }

            if(element instanceof DataGroup5)
            {
                DataGroup5 nDataGroup = (DataGroup5)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG5File ").length());
            }

            if(element instanceof DataGroup6)
            {
                DataGroup6 nDataGroup = (DataGroup6)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG6File ").length());
            }

            if(element instanceof DataGroup7)
            {
                DataGroup7 nDataGroup = (DataGroup7)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG7File ").length());
            }

            if(element instanceof DataGroup12)
            {
                DataGroup12 nDataGroup = (DataGroup12)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG12File ").length());
            }
            if(element instanceof DataGroup14)
            {
                DataGroup14 nDataGroup = (DataGroup14)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG14File ").length());
            }
            if(element instanceof DataGroup15)
            {
                DataGroup15 nDataGroup = (DataGroup15)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG15File ").length());
            }

            if(element instanceof DataGroup11)
            {
                DataGroup11 nDataGroup = (DataGroup11)element;
                String strDG1Info = nDataGroup.toString().substring(new String("DG11File ").length());
                // szCNName is the text from index 1 up to the first comma of the DG11 string after
                // its prefix. With no comma, indexOf gives -1 and substring throws, which ends the
                // read with 41.
                int Find = strDG1Info.indexOf(',');
                passportInfo.szCNName = strDG1Info.substring(1,Find);

            }

        }

    }
}
