/*
 * Declares the school API's endpoints for Retrofit, which builds the implementation from these
 * annotations at runtime. Each method returns an unstarted Call, so nothing is sent until the
 * caller runs execute or enqueue, and a Call can run only once. GET methods put their arguments in
 * the query string and the key in a header. POST methods take one form map that must already hold
 * every field, the key included. Calls typed String return the raw body text, because ApiClient
 * registers the scalars converter ahead of Gson; Gson decodes the other types.
 */
package com.dalbenia.accordparent.services;

import com.dalbenia.accordparent.model.ApiResponse;
import com.dalbenia.accordparent.model.BadgeCountModel;
import com.dalbenia.accordparent.model.BannersModelClass;
import com.dalbenia.accordparent.model.DesignMateCoursePacksModel;
import com.dalbenia.accordparent.model.FeeDueInstallmentModel;
import com.dalbenia.accordparent.model.GatewayModelClass;
import com.dalbenia.accordparent.model.GrayQuestDetailsModel;
import com.dalbenia.accordparent.model.GrayQuestPlansModel;
import com.dalbenia.accordparent.model.MakePaymentBranchSettingsModel;
import com.dalbenia.accordparent.model.MenuModelClass;
import com.dalbenia.accordparent.model.ModuleModelClass;
import com.dalbenia.accordparent.model.OnlinePaymentParametersModel;
import com.dalbenia.accordparent.model.PayOnlineValidateTimeModel;
import com.dalbenia.accordparent.model.SavingResponseModel;
import com.dalbenia.accordparent.model.SchoolStoreStudentMeasurementsModel;
import com.dalbenia.accordparent.model.StudentMarksModel;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The school's web API. Every call carries the school's key: in the ApiKey header, or as the
 * "apikey" field of a posted form.
 */
public interface ApiInterface {

    /**
     * Int arguments always appear in the query, 0 included, because Retrofit drops only null
     * values.
     */
    @GET("api/Exam/GetStudentMarks")
    Call<StudentMarksModel> GetStudentMarks(@Query("ExaminationID") int examinationId,
                                            @Query("BranchSectionID") int branchSectionId,
                                            @Query("StudentEnrollmentID") int studentEnrollmentId,
                                            @Query("TypeId") int typeId,
                                            @Header("ApiKey") String apiKey);

    /**
     * The answer is one object holding two measurement lists, not an array.
     */
    @GET("api/SchoolStore/GetSchoolStoreStudentBaseLine")
    Call<SchoolStoreStudentMeasurementsModel> GetSchoolStoreStudentBaseLine(@Query("StudentEnrollmentID") int studentEnrollmentId,
                                                                            @Header("ApiKey") String apiKey);

    /**
     * The answer is a JSON array decoded straight into installment models; an empty array yields
     * an empty list, not null.
     */
    @GET("api/Fee/GetStudentFeeDueDetailsFeeAccountWise")
    Call<ArrayList<FeeDueInstallmentModel>> GetStudentFeeDueDetailsFeeAccountWise(@Query("StudentEnrollmentID") int studentEnrollmentId,
                                                                                 @Query("AcademicYearID") int academicYearId,
                                                                                 @Query("ClassID") int classId,
                                                                                 @Query("FeeAccountID") int feeAccountId,
                                                                                 @Header("ApiKey") String apiKey);

    /**
     * The answer is decoded as a list, so callers read the terms from its elements and must handle
     * an empty list.
     */
    @GET("api/Fee/GetTermsAndConditions")
    Call<ArrayList<MakePaymentBranchSettingsModel>> getTermsAndConditions(@Query("BranchID") int branchId,
                                                                         @Header("ApiKey") String apiKey);

    /**
     * Amount travels as text, so its decimal form (for example 1500.00 versus 1500) is exactly
     * what the server sees; a null amount drops the parameter.
     */
    @GET("api/Fee/GetGrayQuestEMIPlans")
    Call<ArrayList<GrayQuestPlansModel>> GetGrayQuestEMIPlans(@Query("Amount") String amount,
                                                              @Query("OrganisationID") int organisationId,
                                                              @Query("BranchID") int branchId,
                                                              @Header("ApiKey") String apiKey);

    /**
     * Sends all its values as GET query parameters, so they end up in the URL; the answer is the
     * raw body string, not decoded JSON.
     */
    @GET("api/Fee/ApplyStudentLoanApplication")
    Call<String> ApplyStudentLoanApplication(@Query("StudentEnrollmentCode") String studentEnrollmentCode,
                                             @Query("LoanAmount") String loanAmount,
                                             @Query("AcademicYearID") int academicYearId,
                                             @Query("UserID") int userId,
                                             @Query("FinancingSourceID") int financingSourceId,
                                             @Header("ApiKey") String apiKey);

    /**
     * Lists gateways for one organisation, branch and fee account; each element carries the id
     * that GetOnlinePaymentParameters takes.
     */
    @GET("api/Payment/GetPaymentGateWays")
    Call<ArrayList<GatewayModelClass>> GetPaymentGateWays(@Query("OrganisationID") int organisationId,
                                                          @Query("BranchID") int branchId,
                                                          @Query("FeeAccountID") int feeAccountId,
                                                          @Header("ApiKey") String apiKey);

    /**
     * Posts the caller's map as form fields. Retrofit rejects a null key or value in the map with
     * an exception, so every field must be filled before the call. The answer decodes into Status
     * and Message.
     */
    @FormUrlEncoded
    @POST("api/Payment/PayOnlineWithStatusChecking")
    Call<PayOnlineValidateTimeModel> getPayOnlineWithStatusChecking(@FieldMap HashMap<String, String> fields);

    /**
     * Posts the form the same way as the status-checking variant, but hands the answer back as
     * unparsed text.
     */
    @FormUrlEncoded
    @POST("api/Payment/PayOnline")
    Call<String> getPayOnlineResult(@FieldMap HashMap<String, String> fields);

    /**
     * The school store counterpart of the payment post, decoded as a plain Status and Message.
     */
    @FormUrlEncoded
    @POST("api/SchoolStore/PayOnlineWithStatusChecking")
    Call<SavingResponseModel> getPayOnlineWithStatusCheckingSchoolStoreResult(@FieldMap HashMap<String, String> fields);

    /**
     * Form post whose answer is read as Status and Message only.
     */
    @FormUrlEncoded
    @POST("api/Payment/PayOnlineBucketPaymentWithOutStatus")
    Call<SavingResponseModel> PayOnlineBucketPaymentWithOutStatus(@FieldMap HashMap<String, String> fields);

    /**
     * Form post whose answer comes back as raw text, left for the caller to parse.
     */
    @FormUrlEncoded
    @POST("api/Payment/CashFreeOrder")
    Call<String> getCashFree(@FieldMap HashMap<String, String> fields);

    /**
     * Looks up an order by its OrderID text together with the fee account's ids; the answer comes
     * back as raw text.
     */
    @GET("api/Payment/CashFreeOrderStatus")
    Call<String> getCashFreeOrderStatus(@Query("OrganisationID") int organisationId,
                                        @Query("BranchID") int branchId,
                                        @Query("FeeAccountID") int feeAccountId,
                                        @Query("OrderID") String orderId,
                                        @Header("ApiKey") String apiKey);

    /**
     * Form post whose raw text answer is not decoded here.
     */
    @FormUrlEncoded
    @POST("api/Payment/UpdateOnlinePaymentStatus")
    Call<String> UpdateOnlinePaymentStatus(@FieldMap HashMap<String, String> fields);

    /**
     * Takes the payment id as text, so it is sent exactly as stored; a null id drops the
     * parameter.
     */
    @GET("api/Payment/GetTransactionStatusByPaymentId")
    Call<String> getTransactionStatusByPaymentId(@Query("OnlinePaymentID") String onlinePaymentId,
                                                 @Header("ApiKey") String apiKey);

    /**
     * Organisation and branch are strings here, unlike the int versions elsewhere, but both give
     * the same query text for the same number.
     */
    @GET("api/Payment/GetGrayQuestDetails")
    Call<GrayQuestDetailsModel> GetGrayQuestDetails(@Query("OrganisationID") String organisationId,
                                                    @Query("BranchID") String branchId,
                                                    @Header("ApiKey") String apiKey);

    /**
     * Mixes string and int ids in one query; the answer is a list of name and value pairs, and is
     * empty when the server sends [].
     */
    @GET("api/Payment/GetOnlinePaymentParameters")
    Call<ArrayList<OnlinePaymentParametersModel>> GetOnlinePaymentParameters(@Query("OrganisationID") String organisationId,
                                                                             @Query("BranchID") String branchId,
                                                                             @Query("PaymentGatewayID") int paymentGatewayId,
                                                                             @Query("FeeAccountID") int feeAccountId,
                                                                             @Header("ApiKey") String apiKey);

    @FormUrlEncoded
    @POST("api/Payment/SaveStudentLoanApplication")
    Call<SavingResponseModel> SaveStudentLoanApplication(@FieldMap HashMap<String, String> fields);

    /**
     * Banners for a module and branch, decoded as a list.
     */
    @GET("api/Home/GetBannersByBranch")
    Call<ArrayList<BannersModelClass>> getBannersByBranch(@Query("ModuleID") int moduleId,
                                                         @Query("BranchID") int branchId,
                                                         @Header("ApiKey") String apiKey);

    /**
     * A single object of counts for one student, year and organisation.
     */
    @GET("api/Home/GetStudentBadgeCounts")
    Call<BadgeCountModel> GetStudentBadgeCounts(@Query("StudentEnrollmentID") int studentEnrollmentId,
                                                @Query("AcademicYearID") int academicYearId,
                                                @Query("OrganisationID") int organisationId,
                                                @Header("ApiKey") String apiKey);

    /**
     * The answer nests menus inside each module, unlike GetFavouriteMenuList, which takes the same
     * query and returns menus flat.
     */
    @GET("api/Home/GetMenuList")
    Call<ArrayList<ModuleModelClass>> GetMenuList(@Query("OrganisationID") int organisationId,
                                                  @Query("UserTypeID") int userTypeId,
                                                  @Query("BranchID") int branchId,
                                                  @Query("LanguageID") int languageId,
                                                  @Header("ApiKey") String apiKey);

    /**
     * Takes the same parameters as GetMenuList, but decodes a flat menu list with no module
     * grouping.
     */
    @GET("api/Home/GetFavouriteMenuList")
    Call<ArrayList<MenuModelClass>> GetFavouriteMenuList(@Query("OrganisationID") int organisationId,
                                                         @Query("UserTypeID") int userTypeId,
                                                         @Query("BranchID") int branchId,
                                                         @Query("LanguageID") int languageId,
                                                         @Header("ApiKey") String apiKey);

    /** On the learning service (ApiClient.getClient()), which takes no school key. */
    @GET("api/DesignMate/GetSubscribedCoursePacks")
    Call<ApiResponse<DesignMateCoursePacksModel>> getDesignMateSubscribedCoursePacks(@Query("MasterClassID") int masterClassId,
                                                                                     @Query("StudentEnrollmentID") int studentEnrollmentId,
                                                                                     @Query("DBName") String dbName);
}
