/*
 * Plain mutable holder for the fields of the stored profile row. Each field has a getter and a
 * setter that read or store it as given, with no checks and no link between fields. Text fields
 * other than the three named start as null, and the int and booleans start at Java defaults, apart
 * from apiLog. IxvoRixDatabaseHelper takes such a bean in addProfile and updateProfile and returns
 * one from getProfile and getProfileLoginData.
 */
package com.ixvorix.stvv.db.bean;

/**
 * One row of the profile table. The NOT NULL text columns (email, password, gender) start as ""
 * because an explicit null in ContentValues would make the insert fail.
 */
public class ProfileBean {
    /**
     * id is held as text, like every other identifier field here.
     */
    private String id;
    private String phone;
    private String phoneFormatted;
    /**
     * phone, phoneFormatted and phoneNumber are three separate fields; setting one leaves the
     * other two as they were.
     */
    private String phoneNumber;
    private String phoneId;
    private String email = "";
    private String password = "";
    private String radiusUsername;
    private String macAddress;
    /**
     * name, middleName, lastName and initials are stored apart, and initials is not derived from
     * the names.
     */
    private String name;
    private String middleName;
    private String lastName;
    private String initials;
    /**
     * birthdate and age are stored apart, so setBirthdate does not change age.
     */
    private String birthdate;
    private String phonePrefix;
    private String addressId;
    /**
     * The address parts from line1 to country are plain strings with no format check, and
     * addressId is separate from them.
     */
    private String line1;
    private String line2;
    private String city;
    private String zip;
    private String country;
    private String phoneName;
    private String phoneOs;
    private String phoneType;
    private String carrier;
    /**
     * stripeCustomerId and cardLastFour are independent fields here, so each setter changes only
     * its own value.
     */
    private String stripeCustomerId;
    private String cardLastFour;
    /**
     * fbId, gpId, twId and liId are independent of one another and all start null.
     */
    private String fbId;
    private String gpId;
    private String twId;
    private String liId;
    private String gender = "";
    private String confCode;
    /**
     * crmId, sroCrmId and crmCardNumber are separate text fields, and the bean keeps no link
     * between them.
     */
    private String crmId;
    private String sroCrmId;
    private String crmCardNumber;
    /**
     * fiveGHZ and activated start false, and age starts at 0 when never set.
     */
    private boolean fiveGHZ;
    private int age;
    private boolean activated;
    /**
     * apiLog alone starts true, so a bean whose setApiLog is never called reports true.
     */
    private boolean apiLog = true;

    /**
     * Returns null until setId is called; the bean does not supply an id itself.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneFormatted() {
        return phoneFormatted;
    }

    public void setPhoneFormatted(String phoneFormatted) {
        this.phoneFormatted = phoneFormatted;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getEmail() {
        // Returns "" on a fresh bean, not null, unless setEmail was given null.
        return email;
    }

    /**
     * The setter stores null as given, which replaces the "" start value the class comment
     * explains.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Like setEmail, this stores null without a check and replaces the "" start value.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getRadiusUsername() {
        return radiusUsername;
    }

    public void setRadiusUsername(String radiusUsername) {
        this.radiusUsername = radiusUsername;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public void setPhonePrefix(String phonePrefix) {
        this.phonePrefix = phonePrefix;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getPhoneOs() {
        return phoneOs;
    }

    public void setPhoneOs(String phoneOs) {
        this.phoneOs = phoneOs;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    /**
     * Changing the id leaves cardLastFour as it was.
     */
    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public String getCardLastFour() {
        return cardLastFour;
    }

    public void setCardLastFour(String cardLastFour) {
        this.cardLastFour = cardLastFour;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getGpId() {
        return gpId;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public String getTwId() {
        return twId;
    }

    public void setTwId(String twId) {
        this.twId = twId;
    }

    public String getLiId() {
        return liId;
    }

    public void setLiId(String liId) {
        this.liId = liId;
    }

    public String getGender() {
        return gender;
    }

    /**
     * setGender likewise stores null as given.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getConfCode() {
        return confCode;
    }

    public void setConfCode(String confCode) {
        this.confCode = confCode;
    }

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public String getSroCrmId() {
        return sroCrmId;
    }

    public void setSroCrmId(String sroCrmId) {
        this.sroCrmId = sroCrmId;
    }

    public String getCrmCardNumber() {
        return crmCardNumber;
    }

    public void setCrmCardNumber(String crmCardNumber) {
        this.crmCardNumber = crmCardNumber;
    }

    /**
     * Returns false when the value was never set.
     */
    public boolean isFiveGHZ() {
        return fiveGHZ;
    }

    public void setFiveGHZ(boolean fiveGHZ) {
        this.fiveGHZ = fiveGHZ;
    }

    /**
     * Returns 0 when setAge was never called, which cannot be told apart from a real age of 0.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * setActivated stores the flag as given; the bean does not check it against any other field.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isApiLog() {
        return apiLog;
    }

    /**
     * This is the only way to turn apiLog off; setApiLog(false) makes isApiLog return false until
     * it is set again.
     */
    public void setApiLog(boolean apiLog) {
        this.apiLog = apiLog;
    }
}
