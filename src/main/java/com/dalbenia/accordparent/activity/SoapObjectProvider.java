/*
 * Calls the school's learning SOAP service and returns the reply body. Every call builds a request
 * with the method's parameters and the school's API key, wraps it in a SOAP 1.1 envelope, and
 * posts it to the school's base URL, which is stored in shared preferences.
 */
package com.dalbenia.accordparent.activity;

import android.content.Context;

import com.dalbenia.accordparent.utils.Utility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/** Calls on the school's SOAP web service (LearningService.asmx on the school's site). */
public class SoapObjectProvider {
    private static final String NAMESPACE = "http://tempuri.org/";

    /** The student's learning details: GetStudentDetails_LearningResult holds them as a JSON array. */
    public static SoapObject GetStudentDetailsLearning(Context context, int studentEnrollmentId, int academicYearId) throws Exception {
        SoapObject request = new SoapObject(NAMESPACE, "GetStudentDetails_Learning");
        request.addProperty("StudentEnrollmentID", studentEnrollmentId);
        request.addProperty("AcademicYearID", academicYearId);
        request.addProperty("apikey", Utility.getSchoolApiKey(context));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Sets ksoap2's .NET mode, so the parameters are written in the form an ASP.NET service
        // reads.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The base URL comes from the schoolNameURLkey preference. If that key is missing, the
        // prefix is empty and the URL is just "LearningService.asmx".
        String url = Utility.getSharedPrefs(context).getString("schoolNameURLkey", "") + "LearningService.asmx";
        // Blocks until the reply arrives, so it must run off the main thread, where Android
        // refuses network calls.
        new HttpTransportSE(url).call(NAMESPACE + "GetStudentDetails_Learning", envelope);
        return (SoapObject) envelope.bodyIn;
    }
}
