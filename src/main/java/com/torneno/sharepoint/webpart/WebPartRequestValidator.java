package com.torneno.sharepoint.webpart;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;

public class WebPartRequestValidator {
    private static final Logger LOG = Logger.getLogger(WebPartRequestValidator.class.getName());
    public static final String ENCODING_UTF_8 = "UTF-8";
    protected static final String PARAM_NAME_USER = "user";
    protected static final long SIGNATURE_TTL = 24 * 60 * 60 * 1000; // 24 hours

    protected static final String FORMAT_ISO8601 = "yyyy-MM-dd HH:mm:ss";

    private static final FastDateFormat TIMESTAMP_FORMAT = FastDateFormat.getInstance(FORMAT_ISO8601);

    //Private key is used as the MAC algorithm key, so should NOT be logged and have limited exposure.
    protected static byte[] generateDigest(String privateKey,Date timestamp,String path, Map<String, String> parameters) {
        // The signed string is the path followed by all parameters,
        // sorted in case-insensitive order, and the timestamp.
        StringBuilder buf = new StringBuilder();
        // The path is prefixed with "webpart", so signers must sign "webpart/..." and not the bare
        // path.
        buf.append("webpart" + path);
        List<String> keys = new ArrayList<String>(parameters.keySet());
        // The case-insensitive order must match the signer's order or the digests differ; keys
        // differing only by case have no fixed relative order.
        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            buf.append("\n");
            // Each line is "name:value"; the user parameter is signed along with the others.
            buf.append(name + ":" + parameters.get(name));
        }
        buf.append("\n");
        // Second precision with no time zone, so the signer must format the timestamp the same way
        // in the same zone.
        buf.append(TIMESTAMP_FORMAT.format(timestamp));


        // The key spec names HmacSHA1, but the Mac used below is HmacSHA512, so the digest is 64
        // bytes.
        SecretKeySpec signer = new SecretKeySpec(getBytes(privateKey), "HmacSHA1");

        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA512");
            mac.init(signer);
        } catch (NoSuchAlgorithmException e) {
            throw new Error(e); // shouldn't happen -- the algorithm is standard
        } catch (InvalidKeyException e) {
            throw new Error(e); // shouldn't happen
        }
        return mac.doFinal(getBytes(buf.toString()));
    }

    /**
     * Checks a Base64 encoded signature against the digest of the request and its age.
     * @param privateKey - key used for the MAC
     * @param timestamp - time the request was signed, formatted as yyyy-MM-dd HH:mm:ss in the digest
     * @param path - service path without parameters
     * @param parameters - map of parameters, must contain the user
     * @param signature - MUST BE BASE64 ENCODED
     * @return true if the signature matches and has not expired
     */
    protected static boolean isValid(String privateKey,Date timestamp,String path, Map<String, String> parameters, String signature) {
        String username = parameters.get(PARAM_NAME_USER);
        // A request without a user, timestamp or signature is rejected before any digest work.
        if (timestamp == null || StringUtils.isEmpty(signature) || StringUtils.isEmpty(username)) {
            LOG.warn("Invalid request: no user, timestamp or signature provided");
            return false;
        }


        byte[] generatedHash = generateDigest(privateKey,timestamp,path,parameters);
        // The signature must be Base64; any other form fails the comparison below.
        byte[] signatureHash = Base64.decode(signature, ENCODING_UTF_8);
        // The digest is checked before the age, so an expired request with a good signature logs
        // as expired.
        if (!MessageDigest.isEqual(generatedHash, signatureHash)) {
            LOG.warn("Invalid signature: digests are different");
            return false;
        }

        // A signature is valid for 24 hours from its own timestamp; a future timestamp stays valid
        // longer.
        Date expires = new Date(timestamp.getTime() + SIGNATURE_TTL);
        final Date now = new Date();
        if (now.after(expires)) {
            LOG.warn("Invalid signature: Signature has expired.");
            return false;
        }

        return true;
    }

    private static byte[] getBytes(String s) {
        try {
            return s.getBytes(ENCODING_UTF_8);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this line is not reached.
            throw new Error(); // won't happen, but we still must catch the exception
        }
    }


}
