package com.dalbenia.accordparent.services;

import com.dalbenia.accordparent.model.SchoolStoreStudentMeasurementsModel;
import com.dalbenia.accordparent.model.StudentMarksModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/** The school's web API. Every call carries the school's key in the ApiKey header. */
public interface ApiInterface {

    @GET("api/Exam/GetStudentMarks")
    Call<StudentMarksModel> GetStudentMarks(@Query("ExaminationID") int examinationId,
                                            @Query("BranchSectionID") int branchSectionId,
                                            @Query("StudentEnrollmentID") int studentEnrollmentId,
                                            @Query("TypeId") int typeId,
                                            @Header("ApiKey") String apiKey);

    @GET("api/SchoolStore/GetSchoolStoreStudentBaseLine")
    Call<SchoolStoreStudentMeasurementsModel> GetSchoolStoreStudentBaseLine(@Query("StudentEnrollmentID") int studentEnrollmentId,
                                                                            @Header("ApiKey") String apiKey);
}
