/*
 * Carries the fields of one JSON object as a Jackson-bound bean. Each private field is tied to a
 * capitalised JSON key by @JsonProperty, and every field has a plain getter and setter that read
 * or store it unchanged. String fields stay null when their key is absent, and int fields stay 0.
 * The class declares no handling for extra keys, so Jackson's default of failing on unknown
 * properties applies unless the mapper in use is configured otherwise.
 */
package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * No constructor is declared, so the implicit no-argument one lets Jackson create an instance
 * before it fills the fields.
 */
public class GetOrgInfo {
	
	/**
	 * Result and Return are kept as raw strings; nothing here interprets them, so any check of
	 * success or of the returned text happens in the caller.
	 */
	@JsonProperty("Result")
	private String Result;
	@JsonProperty("Return")
	private String Return;
	
	/**
	 * The four Agent fields are independent strings with no cross-check between them, so any of
	 * them may be null while the others are set.
	 */
	@JsonProperty("AgentEmail")
	private String AgentEmail;
	@JsonProperty("AgentMobile")
	private String AgentMobile;
	@JsonProperty("AgentName")
	private String AgentName;
	@JsonProperty("AgentIdentityCode")
	private String AgentIdentityCode;
	/**
	 * Type, Status, IsValid, Source and NotifyMode are ints, so a missing key leaves 0, and a
	 * caller cannot tell a 0 sent in the JSON from a 0 caused by omission.
	 */
	@JsonProperty("Type")
	private int Type;
	@JsonProperty("Status")
	private int Status;
	@JsonProperty("IsValid")
	private int IsValid;
	@JsonProperty("Source")
	private int Source;
	@JsonProperty("NotifyMode")
	private int NotifyMode;
	/**
	 * RegisterTime is kept as text; no date parsing or format check happens here, so its layout is
	 * whatever the JSON carried.
	 */
	@JsonProperty("RegisterTime")
	private String RegisterTime;
	/**
	 * IdentityType follows the same rule of staying 0 when absent, while IdentityCode beside it is
	 * a string that stays null.
	 */
	@JsonProperty("IdentityType")
	private int IdentityType;
	@JsonProperty("IdentityCode")
	private String IdentityCode;
	@JsonProperty("Name")
	private String Name;
	@JsonProperty("CountryName")
	private String CountryName;
	@JsonProperty("ProvinceName")
	private String ProvinceName;
	@JsonProperty("LocalityName")
	private String LocalityName;
	@JsonProperty("OrgUnitName")
	private String OrgUnitName;
	/**
	 * The number and licence fields from CreditNumber through InsuranceNumber are all strings, so
	 * leading zeros and letters are kept exactly as received.
	 */
	@JsonProperty("CreditNumber")
	private String CreditNumber;
	@JsonProperty("OrganizationCode")
	private String OrganizationCode;
	@JsonProperty("ICRegistrationNumber")
	private String ICRegistrationNumber;
	@JsonProperty("TaxationNumber")
	private String TaxationNumber;
	@JsonProperty("AccumulationFundNumber")
	private String AccumulationFundNumber;
	@JsonProperty("InstitutionsNumber")
	private String InstitutionsNumber;
	@JsonProperty("AssociationNumber")
	private String AssociationNumber;
	@JsonProperty("GovernmentInstitutionsNumber")
	private String GovernmentInstitutionsNumber;
	@JsonProperty("LawFirmLicence")
	private String LawFirmLicence;
	@JsonProperty("IndividualICLicence")
	private String IndividualICLicence;
	@JsonProperty("ForeignCompanyRegisterCode")
	private String ForeignCompanyRegisterCode;
	@JsonProperty("InsuranceNumber")
	private String InsuranceNumber;
	/**
	 * AccountUID is a string like the others; nothing here links it to IdentityCode or the Agent
	 * fields.
	 */
	@JsonProperty("AccountUID")
	private String AccountUID;
	
	/**
	 * Each setter stores its argument as given, with no null check, trimming or validation, so a
	 * setter can overwrite a parsed value with null.
	 */
	public String getAgentEmail() {
		return AgentEmail;
	}
	public void setAgentEmail(String agentEmail) {
		AgentEmail = agentEmail;
	}
	public String getAgentMobile() {
		return AgentMobile;
	}
	public void setAgentMobile(String agentMobile) {
		AgentMobile = agentMobile;
	}
	public String getAgentName() {
		return AgentName;
	}
	public void setAgentName(String agentName) {
		AgentName = agentName;
	}
	public String getAgentIdentityCode() {
		return AgentIdentityCode;
	}
	public void setAgentIdentityCode(String agentIdentityCode) {
		AgentIdentityCode = agentIdentityCode;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	/**
	 * getIsValid returns the raw int; turning it into a yes or no is left to callers.
	 */
	public int getIsValid() {
		return IsValid;
	}
	public void setIsValid(int isValid) {
		IsValid = isValid;
	}
	public int getSource() {
		return Source;
	}
	public void setSource(int source) {
		Source = source;
	}
	public String getRegisterTime() {
		return RegisterTime;
	}
	public void setRegisterTime(String registerTime) {
		RegisterTime = registerTime;
	}
	public int getNotifyMode() {
		return NotifyMode;
	}
	public void setNotifyMode(int notifyMode) {
		NotifyMode = notifyMode;
	}
	public String getCountryName() {
		return CountryName;
	}
	public void setCountryName(String countryName) {
		CountryName = countryName;
	}
	public String getProvinceName() {
		return ProvinceName;
	}
	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}
	public String getLocalityName() {
		return LocalityName;
	}
	public void setLocalityName(String localityName) {
		LocalityName = localityName;
	}
	public String getOrgUnitName() {
		return OrgUnitName;
	}
	public void setOrgUnitName(String orgUnitName) {
		OrgUnitName = orgUnitName;
	}
	public String getCreditNumber() {
		return CreditNumber;
	}
	public void setCreditNumber(String creditNumber) {
		CreditNumber = creditNumber;
	}
	public String getOrganizationCode() {
		return OrganizationCode;
	}
	public void setOrganizationCode(String organizationCode) {
		OrganizationCode = organizationCode;
	}
	public String getICRegistrationNumber() {
		return ICRegistrationNumber;
	}
	public void setICRegistrationNumber(String iCRegistrationNumber) {
		ICRegistrationNumber = iCRegistrationNumber;
	}
	public String getTaxationNumber() {
		return TaxationNumber;
	}
	public void setTaxationNumber(String taxationNumber) {
		TaxationNumber = taxationNumber;
	}
	public String getAccumulationFundNumber() {
		return AccumulationFundNumber;
	}
	public void setAccumulationFundNumber(String accumulationFundNumber) {
		AccumulationFundNumber = accumulationFundNumber;
	}
	public String getInstitutionsNumber() {
		return InstitutionsNumber;
	}
	public void setInstitutionsNumber(String institutionsNumber) {
		InstitutionsNumber = institutionsNumber;
	}
	public String getAssociationNumber() {
		return AssociationNumber;
	}
	public void setAssociationNumber(String associationNumber) {
		AssociationNumber = associationNumber;
	}
	public String getGovernmentInstitutionsNumber() {
		return GovernmentInstitutionsNumber;
	}
	public void setGovernmentInstitutionsNumber(String governmentInstitutionsNumber) {
		GovernmentInstitutionsNumber = governmentInstitutionsNumber;
	}
	public String getLawFirmLicence() {
		return LawFirmLicence;
	}
	public void setLawFirmLicence(String lawFirmLicence) {
		LawFirmLicence = lawFirmLicence;
	}
	public String getIndividualICLicence() {
		return IndividualICLicence;
	}
	public void setIndividualICLicence(String individualICLicence) {
		IndividualICLicence = individualICLicence;
	}
	public String getForeignCompanyRegisterCode() {
		return ForeignCompanyRegisterCode;
	}
	public void setForeignCompanyRegisterCode(String foreignCompanyRegisterCode) {
		ForeignCompanyRegisterCode = foreignCompanyRegisterCode;
	}
	public String getInsuranceNumber() {
		return InsuranceNumber;
	}
	public void setInsuranceNumber(String insuranceNumber) {
		InsuranceNumber = insuranceNumber;
	}
	public int getIdentityType() {
		return IdentityType;
	}
	public void setIdentityType(int identityType) {
		IdentityType = identityType;
	}
	public String getIdentityCode() {
		return IdentityCode;
	}
	public void setIdentityCode(String identityCode) {
		IdentityCode = identityCode;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}
	public String getReturn() {
		return Return;
	}
	/**
	 * The parameter is named return1 because return is a reserved word in Java and cannot serve as
	 * an identifier.
	 */
	public void setReturn(String return1) {
		Return = return1;
	}
	public String getAccountUID() {
		return AccountUID;
	}
	public void setAccountUID(String accountUID) {
		AccountUID = accountUID;
	}
	/**
	 * getName comes after the other accessors even though its field is declared earlier; binding
	 * goes by the annotated key, not by declaration order.
	 */
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
}
