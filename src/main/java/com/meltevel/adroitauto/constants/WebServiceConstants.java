/*
 * Collects the operation names of one remote web service together with its endpoint address and
 * XML namespace. Each ACTION_ value is an operation name, and the Java constant name need not
 * match it: ACTION_AUTHENTICATE_LOGIN holds AuthinticateOTP. A value has to be kept exactly as
 * written, since changing even its case changes which operation a caller names.
 */
package com.meltevel.adroitauto.constants;

public interface WebServiceConstants {

    String ACTION_GET_LOGIN = "AgentLogin";

    String ACTION_GET_AGENT_DETAIL = "AgentDetails";

    String ACTION_GET_IMAGE_UPLOAD_STATUS = "ImageUploadStatus";

    String ACTION_GET_IMAGE_UPLOAD_STATUS_FIlTER = "StatusFilter";

    String ACTION_GENERATE_CASE = "GenerateCase";

    String ACTION_GENERATE_CASE_SURVAYER = "GenerateCaseSurvayour";

    String ACTION_SEARCH_CASE = "GetSearchCase";

    String ACTION_VEHICAL_MASTER = "GetVehicleMaster";

    String ACTION_GET_INTERNAL_CASES = "GetCaseforInternalProposal";

    String ACTION_INSURANCE_COMP_AGENT = "GetInsuranceCompAgent";

    String ACTION_INSURANCE_COMP_BRANCH_AGENT = "GetInsuranceCompBranchAgent";

    String ACTION_INSURANCE_COMP_RO_AGENT = "GetInsuranceCompROAgent";


    String ACTION_IMAGE_UPLOAD = "UploadImage";

    String ACTION_IMAGE_UPLOAD_LAT_LONG = "UploadImageLive";

    String ACTION_SAVE_REPORT_DATA = "SaveReportData";

    String ACTION_TYRE_SAVE_REPORT_DATA = "UpdateTyreValue";

    String ACTION_GET_COMP_RO_BRANCH = "GetAgentINSCOMPROBranch";

    String ACTION_GET_COMP_RO_BRANCH_FOR_SURVAYOR = "SurveyourInsCompDtls";

    String ACTION_AUTHENTICATE_LOGIN = "AuthinticateOTP";

    String ACTION_GENARATE_OTP = "GenerateOTP";


    String ACTION_AGENT_REGISTRATION = "AgentRegistration";

    String ACTION_INSERT_AGENT = "InsertAgent";


    String ACTION_GET_INSURANCE_COMPANY = "GetInsuranceComp";

    String ACTION_GET_INSURANCE_COMPANY_RO = "GetInsuranceCompRO";

    String ACTION_GET_INSURANCE_BRANCH = "GetInsuranceCompBranch";


    String ACTION_GET_BANK_BRANCH_USER = "GetBankBranchUser";


    /**
     * Single endpoint shared by every operation name in this interface; its path ends in .asmx,
     * the extension of an ASP.NET web service.
     */
    String BASE_URL = "https://203.0.113.10:81/androidapp/service.asmx";

    /**
     * XML namespace for the service's operations; tempuri.org is the default namespace an ASMX
     * service uses unless it declares its own, so it has to match what the server declares.
     */
    String NAME_SPACE = "http://tempuri.org/";

}
