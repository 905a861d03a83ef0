package com.privedex.ssc.license;

import com.atlassian.upm.api.license.entity.LicenseType;
import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.springbase.ClassManager;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * License check based on encrypted license keys and the Atlassian plugin license.
 *
 *
 */
public class LicenseCheck {

    private static final Logger log = LoggerFactory.getLogger(LicenseCheck.class);

    /**
     * Lowest number of product (incl.).
     */
    private static final int A_LOWERPRODUCTNUMBER = 1000;

    /**
     * This is the date of the plugin build. If the maintenance date runs
     * out before the plugin date the plugin is not licensed.
     *
     */
    public static final String A_PLUGINDATESTRING = "28.06.2021";

    public static final String A_PRODUCT_NAME = "Show Saved Filter with Columns for JIRA";

    /**
     * Highest number of product (excl.).
     */
    private static final int A_UPPERPRODUCTNUMBER = 2000;

    public static final String LICENSETYPE_LETTER_COMMERCIAL = "C";

    public static final String LICENSETYPE_LETTER_FREE = "F";

    public static final String LICENSETYPE_LETTER_TEST = "D";

    public static final String LICENSETYPE_LETTER_TRIAL = "T";

    public static final String LICENSETYPE_NAME_COMMERCIAL = "Commercial";

    public static final String LICENSETYPE_NAME_FREE = "Community";

    public static final String LICENSETYPE_NAME_TEST = "Test";

    public static final String LICENSETYPE_NAME_TRIAL = "Trial";

    public static final String P_LICENSETYPE = "lic";

    public static final String P_MAIL = "mail";

    public static final String P_MAINTENACEDATE = "mdate";

    public static final String P_NAME = "name";

    public static final String P_PAYMENTID = "pid";

    /**
     * propertyname for productnumber/project
     */
    public static final String P_PRODUCTNUMBER = "pno";

    public static final String P_SERVERID = "sid";

    /**
     * propertyname for trialdate/project
     */
    public static final String P_TRIALDATE = "td";

    /**
     * X.509 encoded RSA public key used to decrypt license keys (placeholder).
     */
    private static final byte[] publicCertBytes = new byte[] {0};

    /**
     * The license cipher text.
     */
    private byte[] cipherText;

    public final LicenseCheckAtlas licenseCheckAtlas;

    /**
     * The raw license key.
     */
    private String rawLicenseKey;

    /**
     * The decrypted license properties.
     */
    private Properties licenseProperties;

    /**
     * The plugin date the end of maintenance date is compared with.
     */
    private Date pluginDate;

    private boolean validLicense = false;

    private boolean validAtlasLicense = false;

    private int validLicenseCounter = 0;

    private static LicenseCheck instance;

    public LicenseCheck() {

        this.licenseCheckAtlas = new LicenseCheckAtlas();
        // Each new instance becomes the shared one returned by getInstance.
        instance = this;
    }

    public String getRawLicenseKey() {

        if (rawLicenseKey == null) {
            // The key is read once and cached. A null result is not cached, so it is read again
            // next time.
            rawLicenseKey =
                    ClassManager.getPropertyReader().getProperty("searchrequest.licensekey");
        }

        return rawLicenseKey;
    }


    public LicenseCheckAtlas getLicenseCheckAtlas() {

        return licenseCheckAtlas;
    }

    /**
     * @return the cipherText
     */
    private byte[] getCipherText() {

        // Only a cached result longer than one byte is reused, so an empty result is rebuilt on
        // every call.
        if (cipherText != null && cipherText.length > 1) {
            return cipherText;
        }
        if (getRawLicenseKey() == null || getRawLicenseKey().length() == 0) {
            return new byte[0];
        }
        // split up key numbers
        String[] result = getRawLicenseKey().trim().split("\\D");
        ArrayList<Integer> list = new ArrayList<Integer>();
        Integer token;
        for (int i = 0; i < result.length; i++) {
            try {
                token = Integer.valueOf(result[i]);
                // need to transform value back to (-128 <-> +127)
                list.add(token - 256);
            } catch (NumberFormatException e) {
                // ignore empty or non-numeric tokens
            }
        }
        byte[] b = new byte[list.size()];
        for (int i = 0; i < b.length; i++) {
            try {
                b[i] = list.get(i).byteValue();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return new byte[0];
            }
        }
        cipherText = b;
        return cipherText;

    }

    /**
     * Gets the end of maintenance/updates date.
     *
     * <p>
     * This method will return null if there is no valid maintenance time code.
     *
     *
     */
    public Date getEndMaintenanceDate() {

        try {
            // The mdate property holds epoch milliseconds. The time is moved to 23:59:59.999 local
            // time so the whole last day counts. A missing value reads as "n/a" and gives null.
            Date date = new Date(Long.valueOf(getProperty(P_MAINTENACEDATE)));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);

            date = cal.getTime();
            return date;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Gets the end of maintenance/updates date as String.
     *
     * <p>
     * If there is no valid maintenance time code it will be returned an "n/a"
     * string.
     *
     *
     */
    public String getEndMaintenanceDateString() {

        Date date = getEndMaintenanceDate();
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            return dateFormat.format(date);
        }
        return "n/a";
    }

    public String getIssuedToMail() {

        return getProperty(P_MAIL);
    }

    public String getIssuedToName() {

        return getProperty(P_NAME);
    }

    /**
     * Gets the license properties.
     *
     *
     */
    private Properties getLicenseProperties(byte[] ciphertext) {

        // Only non-empty properties count as cached, so a key that failed to decrypt is decrypted
        // again on every call.
        if (licenseProperties != null && licenseProperties.size() > 0) {
            return licenseProperties;
        }
        licenseProperties = new Properties();
        if (ciphertext == null || ciphertext.length == 0) {
            // No license key, lets get lost!
            return licenseProperties;
        }
        try {
            Cipher desCipher;
            // Create the cipher
            desCipher = Cipher.getInstance("RSA");
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicCertBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
            // Initialize the cipher for decryption
            desCipher.init(Cipher.DECRYPT_MODE, pubKey);

            // do the actual decryption in blocks of max 128 byte
            String clearstring = "";
            byte[] tmp;
            // Each 128-byte block is decrypted separately and the clear texts are joined. For
            // example, 300 bytes are split into blocks of 128, 128 and 44.
            while (ciphertext.length > 128) {
                byte[] sub = new byte[128];
                for (int i = 0; i < sub.length; i++) {
                    sub[i] = ciphertext[i];
                }
                clearstring += new String(desCipher.doFinal(sub));
                tmp = new byte[ciphertext.length - 128];
                for (int i = 128; i < ciphertext.length; i++) {
                    tmp[i - 128] = ciphertext[i];
                }
                ciphertext = tmp;
            }
            if (ciphertext.length <= 128) {
                clearstring += new String(desCipher.doFinal(ciphertext));
            }
            // The joined text goes back to bytes as ISO-8859-1, the encoding Properties.load
            // reads.
            byte[] cleartext = clearstring.getBytes("ISO-8859-1");
            ByteArrayInputStream bais = new ByteArrayInputStream(cleartext);
            this.licenseProperties.load(bais);
            bais.close();

        } catch (Exception e) {
            // Any failure is logged and not rethrown, and the properties loaded so far are kept,
            // usually none.
            log.error(e.getMessage(), e);
        }

        return licenseProperties;
    }

    public boolean isDeciphered() {

        return getLicenseProperties(getCipherText()).size() > 0;
    }

    public String getLicenseType() {

        return this.getProperty(P_LICENSETYPE);
    }

    public String getLicenseTypeName() {

        // This match is case-sensitive, while isCommercial and the like ignore case, so a
        // lowercase letter gives "n/a" here.
        if (getLicenseType().equals(LICENSETYPE_LETTER_COMMERCIAL)) {
            return LICENSETYPE_NAME_COMMERCIAL;
        } else if (getLicenseType().equals(LICENSETYPE_LETTER_FREE)) {
            return LICENSETYPE_NAME_FREE;
        } else if (getLicenseType().equals(LICENSETYPE_LETTER_TRIAL)) {
            return LICENSETYPE_NAME_TRIAL;
        } else if (getLicenseType().equals(LICENSETYPE_LETTER_TEST)) {
            return LICENSETYPE_NAME_TEST;
        } else {
            return "n/a";
        }
    }

    public String getPaymentId() {

        return getProperty(P_PAYMENTID);
    }

    public Date getPluginDate() {

        if (this.pluginDate != null) {
            return this.pluginDate;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        try {
            // The date is parsed as dd.MM.yyyy and set to local midnight, then kept for later
            // calls.
            this.pluginDate = sdf.parse(A_PLUGINDATESTRING);
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.pluginDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        this.pluginDate = cal.getTime();
        return this.pluginDate;
    }

    public String getPluginDateString() {

        if (getPluginDate() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            return dateFormat.format(getPluginDate());
        }
        return "n/a";
    }

    public String getProductName() {

        return A_PRODUCT_NAME;
    }

    public Integer getProductNumber() {

        return parseInt(this.getProperty(P_PRODUCTNUMBER));

    }

    /**
     * Gets a specified property from the license properties.
     *
     *
     */
    public String getProperty(String key) {

        try {
            String value = getLicenseProperties(getCipherText()).getProperty(key);
            if (value == null) {
                value = "n/a";
            }
            // A missing key reads as "n/a", and values are always trimmed. Callers parsing numbers
            // get a NumberFormatException for "n/a".
            return value.trim();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "n/a";
        }
    }

    public String getServerId() {

        return this.getProperty(P_SERVERID);
    }

    /**
     * Gets the end of validity date of a trial version.
     *
     * <p>
     * This method will return null if there is no valid/active trial time code.
     *
     *
     */
    public Date getTrialDate() {

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.valueOf(getProperty(P_TRIALDATE)));
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);

            return cal.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Gets the end of validity date of a trial version as String.
     *
     * <p>
     * If there is no valid/active trial time code it will be returned an "n/a" string.
     *
     *
     */
    public String getTrialDateString() {
        Date date;
        date = getTrialDate();
        if (date != null) {
            // Uses Date.toString, unlike the dd-MMM-yyyy format of the other date strings.
            return date.toString();
        }
        return "n/a";
    }

    /**
     * @return <code>true</code> if the license is for a commercial organizations, otherwise
     *         <code>false</code> is returned
     */
    public boolean isCommercial() {

        return getLicenseType().equalsIgnoreCase(LICENSETYPE_LETTER_COMMERCIAL);
    }

    /**
     * @return <code>true</code> if the license is a community license
     */
    public boolean isCommunity() {

        return getLicenseType().equalsIgnoreCase(LICENSETYPE_LETTER_FREE);
    }

    /**
     * @return <code>true</code> if an Atlassian plugin license is present
     */
    public boolean isLicenseAtlas() {

        return this.licenseCheckAtlas.isLicensed();
    }

    public LicenseType getAtlasLicenseType() {

        return this.licenseCheckAtlas.getLicenseType();
    }

    public boolean isLicensePriveDex() {

        // Only checks that a key is present, not that it decrypts or is valid.
        return getRawLicenseKey() != null && getRawLicenseKey().length() > 0;
    }

    /**
     * @return <code>true</code> if this is a test version otherwise <code>false</code> is returned
     */
    public boolean isTest() {

        return getLicenseType().equalsIgnoreCase(LICENSETYPE_LETTER_TEST);
    }

    /**
     * @return <code>true</code> if license is a typical trial license otherwise <code>false</code>
     */
    public boolean isTrial() {

        return getLicenseType().equalsIgnoreCase(LICENSETYPE_LETTER_TRIAL);
    }

    /**
     * <b>Here is the place to check the license.</b>
     *
     * <p>
     * <u>Returns <code>true</code> if a valid trial or full license is present, otherwise
     * <code>false</code>.</u>
     * </p>
     *
     *
     */
    public boolean isValidLicense() throws MessageException {

        // A valid Atlassian license is checked again on every call and never counted down.
        if (validAtlasLicense && licenseCheckAtlas.isValid()) {
            return true;
        }

        validAtlasLicense = false;

        boolean validTrial = false;

        // a positive result is reused for the next 10 calls before checking again
        if (validLicense && validLicenseCounter > 0) {
            validLicenseCounter--;
            return true;
        } else {
            validLicense = false;
            validLicenseCounter = 10;
        }

        // A valid Atlassian trial wins. The key's trial is checked only when there is none.
        if (isLicenseAtlas() && this.licenseCheckAtlas.isTrial()) {
            validTrial = licenseCheckAtlas.isValid();
        }

        if (!validTrial && isLicensePriveDex() && isTrial()) {
            validTrial = isValidTrial();
        }

        // Trial results are returned without setting validLicense, so they are never reused and
        // are checked on every call.
        if (validTrial) {
            return true;
        }

        if (this.isLicenseAtlas()) {
            this.validLicense = licenseCheckAtlas.isValid();
            this.validAtlasLicense = this.validLicense;

        }

        if (!this.validLicense && this.isLicensePriveDex()) {
            // A non-trial key needs both maintenance past the plugin date and a product number in
            // range.
            this.validLicense = isValidMaintenance() && this.isValidProduct();
        }

        return this.validLicense;
    }

    /**
     * @return <code>true</code> if license is a working Atlassian plugin license
     */
    public boolean isValidLicenseAtlas() {

        return isLicenseAtlas() && licenseCheckAtlas.isValid();
    }

    public boolean isValidLicensePriveDex() {

        return this.isLicensePriveDex() && (this.isTrial() && this.isValidTrial()
                || this.isValidMaintenance() && this.isValidProduct());
    }

    /**
     * <b>Internal method:</b> Check if the maintenance-date is valid.
     *
     * <p>
     * The end of maintenance date has to be after the plugin date.
     * </p>
     */
    public boolean isValidMaintenance() {

        if (this.getEndMaintenanceDate() == null) {
            return false;
        }
        // Maintenance ends at the last millisecond of its day and the plugin date is midnight, so
        // maintenance ending on the build day itself still passes.
        return this.getEndMaintenanceDate().after(getPluginDate());
    }

    /**
     * <b>Internal method:</b> Check if the product-number is valid.
     *
     *
     */
    public boolean isValidProduct() {

        int n = this.getProductNumber();
        // The range is 1000 inclusive to 2000 exclusive. A missing or unparsable number is -1 and
        // fails.
        if (n >= A_LOWERPRODUCTNUMBER && n < A_UPPERPRODUCTNUMBER) {
            return true;
        }
        return false;
    }

    /**
     * <b>Internal method:</b> Check if this is a trial license with a valid trial-date and
     * product-number.
     *
     */
    public boolean isValidTrial() {

        return this.isTrial() && this.isValidTrialDate() && this.isValidProduct();
    }

    /**
     * <b>Internal method:</b> Check if the trial-date is valid.
     *
     *
     */
    public boolean isValidTrialDate() {

        if (this.getTrialDate() == null) {
            return false;
        } else {
            // The trial ends at the last millisecond of its day and must still lie in the future.
            return this.getTrialDate().getTime() > new Date().getTime();
        }
    }

    private int parseInt(String str) {

        Integer value;
        try {
            // Prefixing "" turns null into "null", which fails to parse and gives -1.
            value = Integer.valueOf("" + str);
        } catch (NumberFormatException e) {
            value = -1;
        }
        return value;
    }

    public static void reset() {

        // The next getInstance call builds a new instance, which drops all cached key, properties
        // and validity state.
        instance = null;
    }

    public static LicenseCheck getInstance() {

        if (instance == null) {
            // The new instance registers itself in the constructor, so later calls return it.
            return new LicenseCheck();
        }
        return instance;
    }

}
