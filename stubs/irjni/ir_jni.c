/*
 * Stand-in for the native IR engine library IR_JNI (libIR_JNI.so), built by the Maven build
 * (pom.xml, "ir-jni") with gcc into target/native. It holds every native method of
 * com.pridaza.remote_nat and hands each call to the static Java method of irjni.IrEngine
 * (stubs/irjni/IrEngine.java) named <Class>_<method>, passing the object (for a static native,
 * the class) first and then the arguments; that class does the work and documents the data.
 */
#include <jni.h>
#include <stdio.h>

static jclass engine;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jclass found;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	/* From JNI_OnLoad this uses the class loader of the class that loads the library. */
	found = (*env)->FindClass(env, "irjni/IrEngine");
	if (found == NULL)
		return JNI_ERR;
	engine = (*env)->NewGlobalRef(env, found);
	return JNI_VERSION_1_6;
}

/* The engine's method: sig is the Java signature after the leading Object parameter. */
static jmethodID method(JNIEnv *env, const char *name, const char *sig)
{
	char full[512];
	snprintf(full, sizeof full, "(Ljava/lang/Object;%s", sig);
	return (*env)->GetStaticMethodID(env, engine, name, full);
}

#define NATIVE(R, name, params) JNIEXPORT R JNICALL Java_com_pridaza_remote_1nat_##name params
/* A failed look-up leaves NoSuchMethodError pending, which Java throws on return. */
#define CALL(Kind, name, sig, ...) \
	jmethodID m = method(env, name, sig); \
	if (m == NULL) return 0; \
	return (*env)->CallStatic##Kind##Method(env, engine, m, self, ##__VA_ARGS__)
#define VCALL(name, sig, ...) \
	jmethodID m = method(env, name, sig); \
	if (m != NULL) (*env)->CallStaticVoidMethod(env, engine, m, self, ##__VA_ARGS__)

NATIVE(void, ac_api_StoreData_natInit, (JNIEnv *env, jobject self))
	{ VCALL("StoreData_natInit", ")V"); }
NATIVE(jboolean, ac_engine_ACCombine_natCreate, (JNIEnv *env, jobject self, jobjectArray a0, jboolean a1))
	{ CALL(Boolean, "ACCombine_natCreate", "[Ljava/lang/String;Z)Z", a0, a1); }
NATIVE(jobjectArray, ac_engine_ACCombine_natGetAllKeys, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACCombine_natGetAllKeys", ")[Ljava/lang/String;"); }
NATIVE(void, ac_engine_ACCombine_natGetIRWave, (JNIEnv *env, jobject self, jint a0, jobject a1))
	{ VCALL("ACCombine_natGetIRWave", "ILcom/pridaza/remote_nat/ac/engine/WaveData;)V", a0, a1); }
NATIVE(jint, ac_engine_ACCombine_natGetKeyCurrentOption, (JNIEnv *env, jobject self, jstring a0))
	{ CALL(Int, "ACCombine_natGetKeyCurrentOption", "Ljava/lang/String;)I", a0); }
NATIVE(jobjectArray, ac_engine_ACCombine_natGetKeyOption, (JNIEnv *env, jobject self, jstring a0))
	{ CALL(Object, "ACCombine_natGetKeyOption", "Ljava/lang/String;)[Ljava/lang/String;", a0); }
NATIVE(jint, ac_engine_ACCombine_natGetLength, (JNIEnv *env, jobject self))
	{ CALL(Int, "ACCombine_natGetLength", ")I"); }
NATIVE(jobjectArray, ac_engine_ACCombine_natGetRestoreData, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACCombine_natGetRestoreData", ")[Lcom/pridaza/remote_nat/ac/api/StoreData;"); }
NATIVE(void, ac_engine_ACCombine_natInit, (JNIEnv *env, jobject self))
	{ VCALL("ACCombine_natInit", ")V"); }
NATIVE(void, ac_engine_ACCombine_natKeyHit, (JNIEnv *env, jobject self, jstring a0, jstring a1))
	{ VCALL("ACCombine_natKeyHit", "Ljava/lang/String;Ljava/lang/String;)V", a0, a1); }
NATIVE(jboolean, ac_engine_ACCombine_natRestoreData, (JNIEnv *env, jobject self, jobjectArray a0))
	{ CALL(Boolean, "ACCombine_natRestoreData", "[Lcom/pridaza/remote_nat/ac/api/StoreData;)Z", a0); }
NATIVE(jboolean, ac_engine_ACCombine_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "ACCombine_nativeConstruct", ")Z"); }
NATIVE(void, ac_engine_ACCombine_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("ACCombine_nativeFinalize", ")V"); }
NATIVE(jobjectArray, ac_engine_ACEng_natGetActiveKeys, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACEng_natGetActiveKeys", ")[Ljava/lang/String;"); }
NATIVE(jobjectArray, ac_engine_ACEng_natGetAllKeys, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACEng_natGetAllKeys", ")[Ljava/lang/String;"); }
NATIVE(jobjectArray, ac_engine_ACEng_natGetAllTimers, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACEng_natGetAllTimers", ")[Ljava/lang/String;"); }
NATIVE(jint, ac_engine_ACEng_natGetFreq, (JNIEnv *env, jobject self))
	{ CALL(Int, "ACEng_natGetFreq", ")I"); }
NATIVE(jobject, ac_engine_ACEng_natGetGuiFeature, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACEng_natGetGuiFeature", ")Lcom/pridaza/remote_nat/ac/engine/GUIDisplayF_xxx;"); }
NATIVE(jintArray, ac_engine_ACEng_natGetIRWave, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACEng_natGetIRWave", ")[I"); }
NATIVE(jint, ac_engine_ACEng_natGetKeyCurrentOption, (JNIEnv *env, jobject self, jstring a0))
	{ CALL(Int, "ACEng_natGetKeyCurrentOption", "Ljava/lang/String;)I", a0); }
NATIVE(jobjectArray, ac_engine_ACEng_natGetKeyOption, (JNIEnv *env, jobject self, jstring a0))
	{ CALL(Object, "ACEng_natGetKeyOption", "Ljava/lang/String;)[Ljava/lang/String;", a0); }
NATIVE(jobject, ac_engine_ACEng_natGetRemoteInfo, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACEng_natGetRemoteInfo", ")Lcom/pridaza/remote_nat/ac/api/ACRemoteInfo;"); }
NATIVE(jobjectArray, ac_engine_ACEng_natGetRestoreData, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACEng_natGetRestoreData", ")[Lcom/pridaza/remote_nat/ac/api/StoreData;"); }
NATIVE(jobjectArray, ac_engine_ACEng_natGetTimerRange, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACEng_natGetTimerRange", ")[Lcom/pridaza/remote_nat/ac/api/TimerRange;"); }
NATIVE(void, ac_engine_ACEng_natInit, (JNIEnv *env, jobject self))
	{ VCALL("ACEng_natInit", ")V"); }
NATIVE(jboolean, ac_engine_ACEng_natIsKeyActive, (JNIEnv *env, jobject self, jstring a0))
	{ CALL(Boolean, "ACEng_natIsKeyActive", "Ljava/lang/String;)Z", a0); }
NATIVE(jboolean, ac_engine_ACEng_natKeyHit, (JNIEnv *env, jobject self, jstring a0, jstring a1))
	{ CALL(Boolean, "ACEng_natKeyHit", "Ljava/lang/String;Ljava/lang/String;)Z", a0, a1); }
NATIVE(jboolean, ac_engine_ACEng_natRestoreData, (JNIEnv *env, jobject self, jobjectArray a0))
	{ CALL(Boolean, "ACEng_natRestoreData", "[Lcom/pridaza/remote_nat/ac/api/StoreData;)Z", a0); }
NATIVE(void, ac_engine_ACEng_natSetOffTime, (JNIEnv *env, jobject self, jint a0, jint a1, jint a2))
	{ VCALL("ACEng_natSetOffTime", "III)V", a0, a1, a2); }
NATIVE(void, ac_engine_ACEng_natSetOnTime, (JNIEnv *env, jobject self, jint a0, jint a1, jint a2))
	{ VCALL("ACEng_natSetOnTime", "III)V", a0, a1, a2); }
NATIVE(void, ac_engine_ACEng_natSetRTC, (JNIEnv *env, jobject self, jint a0, jint a1, jint a2))
	{ VCALL("ACEng_natSetRTC", "III)V", a0, a1, a2); }
NATIVE(void, ac_engine_ACEng_natSetup, (JNIEnv *env, jobject self, jobject a0))
	{ VCALL("ACEng_natSetup", "Lcom/pridaza/remote_nat/ac/irdata/ACRemoteData;)V", a0); }
NATIVE(jboolean, ac_engine_ACEng_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "ACEng_nativeConstruct", ")Z"); }
NATIVE(void, ac_engine_ACEng_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("ACEng_nativeFinalize", ")V"); }
NATIVE(jboolean, ac_irdata_ACRemoteData_loadXmlFile2, (JNIEnv *env, jobject self, jstring a0, jboolean a1))
	{ CALL(Boolean, "ACRemoteData_loadXmlFile2", "Ljava/lang/String;Z)Z", a0, a1); }
NATIVE(jobject, ac_irdata_ACRemoteData_natGetACName, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACRemoteData_natGetACName", ")Lcom/pridaza/remote_nat/ac/api/ACRemoteInfo;"); }
NATIVE(jstring, ac_irdata_ACRemoteData_natGetID, (JNIEnv *env, jobject self))
	{ CALL(Object, "ACRemoteData_natGetID", ")Ljava/lang/String;"); }
NATIVE(void, ac_irdata_ACRemoteData_natInit, (JNIEnv *env, jobject self))
	{ VCALL("ACRemoteData_natInit", ")V"); }
NATIVE(jboolean, ac_irdata_ACRemoteData_natLoadXmlBuffer, (JNIEnv *env, jobject self, jbyteArray a0))
	{ CALL(Boolean, "ACRemoteData_natLoadXmlBuffer", "[B)Z", a0); }
NATIVE(jboolean, ac_irdata_ACRemoteData_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "ACRemoteData_nativeConstruct", ")Z"); }
NATIVE(void, ac_irdata_ACRemoteData_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("ACRemoteData_nativeFinalize", ")V"); }
NATIVE(jboolean, ac_matcher_ACMatcher_natAddIRFormat, (JNIEnv *env, jobject self, jstring a0, jboolean a1))
	{ CALL(Boolean, "ACMatcher_natAddIRFormat", "Ljava/lang/String;Z)Z", a0, a1); }
NATIVE(jint, ac_matcher_ACMatcher_natGetAllIRFormatCount, (JNIEnv *env, jobject self))
	{ CALL(Int, "ACMatcher_natGetAllIRFormatCount", ")I"); }
NATIVE(void, ac_matcher_ACMatcher_natInit, (JNIEnv *env, jobject self))
	{ VCALL("ACMatcher_natInit", ")V"); }
NATIVE(jstring, ac_matcher_ACMatcher_natMatch___3B, (JNIEnv *env, jobject self, jbyteArray a0))
	{ CALL(Object, "ACMatcher_natMatchLearning", "[B)Ljava/lang/String;", a0); }
NATIVE(jstring, ac_matcher_ACMatcher_natMatch___3II, (JNIEnv *env, jobject self, jintArray a0, jint a1))
	{ CALL(Object, "ACMatcher_natMatchRaw", "[II)Ljava/lang/String;", a0, a1); }
NATIVE(void, ac_matcher_ACMatcher_natTT, (JNIEnv *env, jobject self))
	{ VCALL("ACMatcher_natTT", ")V"); }
NATIVE(jboolean, ac_matcher_ACMatcher_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "ACMatcher_nativeConstruct", ")Z"); }
NATIVE(void, ac_matcher_ACMatcher_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("ACMatcher_nativeFinalize", ")V"); }
NATIVE(jbyteArray, converter_IRCompressData_natGetCompressedData, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRCompressData_natGetCompressedData", ")[B"); }
NATIVE(void, converter_IRCompressData_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRCompressData_natInit", ")V"); }
NATIVE(jboolean, converter_IRCompressData_natLoad, (JNIEnv *env, jobject self, jint a0, jintArray a1))
	{ CALL(Boolean, "IRCompressData_natLoad", "I[I)Z", a0, a1); }
NATIVE(jboolean, converter_IRCompressData_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRCompressData_nativeConstruct", ")Z"); }
NATIVE(void, converter_IRCompressData_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("IRCompressData_nativeFinalize", ")V"); }
NATIVE(jbyteArray, converter_IRUartCmd_natGetCommandBytes, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRUartCmd_natGetCommandBytes", ")[B"); }
NATIVE(jbyte, converter_IRUartCmd_natGetCommandId, (JNIEnv *env, jobject self))
	{ CALL(Byte, "IRUartCmd_natGetCommandId", ")B"); }
NATIVE(jbyteArray, converter_IRUartCmd_natGetPayload, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRUartCmd_natGetPayload", ")[B"); }
NATIVE(void, converter_IRUartCmd_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRUartCmd_natInit", ")V"); }
NATIVE(jboolean, converter_IRUartCmd_natIsValid, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRUartCmd_natIsValid", ")Z"); }
NATIVE(jboolean, converter_IRUartCmd_natLoad1, (JNIEnv *env, jobject self, jbyte a0, jbyteArray a1))
	{ CALL(Boolean, "IRUartCmd_natLoad1", "B[B)Z", a0, a1); }
NATIVE(jboolean, converter_IRUartCmd_natLoad2, (JNIEnv *env, jobject self, jbyteArray a0))
	{ CALL(Boolean, "IRUartCmd_natLoad2", "[B)Z", a0); }
NATIVE(jboolean, converter_IRUartCmd_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRUartCmd_nativeConstruct", ")Z"); }
NATIVE(void, converter_IRUartCmd_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("IRUartCmd_nativeFinalize", ")V"); }
NATIVE(jint, converter_IRUncompressData_natGetCarrierFrequency, (JNIEnv *env, jobject self))
	{ CALL(Int, "IRUncompressData_natGetCarrierFrequency", ")I"); }
NATIVE(jintArray, converter_IRUncompressData_natGetUncompressedData, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRUncompressData_natGetUncompressedData", ")[I"); }
NATIVE(void, converter_IRUncompressData_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRUncompressData_natInit", ")V"); }
NATIVE(jboolean, converter_IRUncompressData_natLoad, (JNIEnv *env, jobject self, jbyteArray a0))
	{ CALL(Boolean, "IRUncompressData_natLoad", "[B)Z", a0); }
NATIVE(jboolean, converter_IRUncompressData_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRUncompressData_nativeConstruct", ")Z"); }
NATIVE(void, converter_IRUncompressData_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("IRUncompressData_nativeFinalize", ")V"); }
NATIVE(jboolean, ir_1reader_FormatMatcher_natAddFormat, (JNIEnv *env, jobject self, jstring a0, jboolean a1))
	{ CALL(Boolean, "FormatMatcher_natAddFormat", "Ljava/lang/String;Z)Z", a0, a1); }
NATIVE(jstring, ir_1reader_FormatMatcher_natGetBestMatchFormatId, (JNIEnv *env, jobject self, jint a0))
	{ CALL(Object, "FormatMatcher_natGetBestMatchFormatId", "I)Ljava/lang/String;", a0); }
NATIVE(jlong, ir_1reader_FormatMatcher_natGetCustomCodeOfBestMatch, (JNIEnv *env, jobject self, jint a0))
	{ CALL(Long, "FormatMatcher_natGetCustomCodeOfBestMatch", "I)J", a0); }
NATIVE(jlong, ir_1reader_FormatMatcher_natGetCustomCodeOfPossibleMatch, (JNIEnv *env, jobject self, jint a0))
	{ CALL(Long, "FormatMatcher_natGetCustomCodeOfPossibleMatch", "I)J", a0); }
NATIVE(jlong, ir_1reader_FormatMatcher_natGetKeyCodeOfBestMatch, (JNIEnv *env, jobject self, jint a0))
	{ CALL(Long, "FormatMatcher_natGetKeyCodeOfBestMatch", "I)J", a0); }
NATIVE(jlong, ir_1reader_FormatMatcher_natGetKeyCodeOfPossibleMatch, (JNIEnv *env, jobject self, jint a0))
	{ CALL(Long, "FormatMatcher_natGetKeyCodeOfPossibleMatch", "I)J", a0); }
NATIVE(jint, ir_1reader_FormatMatcher_natGetNumberOfBestMatches, (JNIEnv *env, jobject self))
	{ CALL(Int, "FormatMatcher_natGetNumberOfBestMatches", ")I"); }
NATIVE(jint, ir_1reader_FormatMatcher_natGetNumberOfPossibleMatches, (JNIEnv *env, jobject self))
	{ CALL(Int, "FormatMatcher_natGetNumberOfPossibleMatches", ")I"); }
NATIVE(jstring, ir_1reader_FormatMatcher_natGetPossibleMatchFormatId, (JNIEnv *env, jobject self, jint a0))
	{ CALL(Object, "FormatMatcher_natGetPossibleMatchFormatId", "I)Ljava/lang/String;", a0); }
NATIVE(void, ir_1reader_FormatMatcher_natInit, (JNIEnv *env, jobject self))
	{ VCALL("FormatMatcher_natInit", ")V"); }
NATIVE(void, ir_1reader_FormatMatcher_natLoadLearningData, (JNIEnv *env, jobject self, jbyteArray a0))
	{ VCALL("FormatMatcher_natLoadLearningData", "[B)V", a0); }
NATIVE(jboolean, ir_1reader_FormatMatcher_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "FormatMatcher_nativeConstruct", ")Z"); }
NATIVE(void, ir_1reader_FormatMatcher_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("FormatMatcher_nativeFinalize", ")V"); }
NATIVE(jstring, irdata_IRRemote_getID, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRRemote_getID", ")Ljava/lang/String;"); }
NATIVE(jstring, irdata_IRRemote_getMaker, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRRemote_getMaker", ")Ljava/lang/String;"); }
NATIVE(jobjectArray, irdata_IRRemote_getModels, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRRemote_getModels", ")[Ljava/lang/String;"); }
NATIVE(jboolean, irdata_IRRemote_loadXmlFile, (JNIEnv *env, jobject self, jbyteArray a0))
	{ CALL(Boolean, "IRRemote_loadXmlFile", "[B)Z", a0); }
NATIVE(jboolean, irdata_IRRemote_loadXmlFile2, (JNIEnv *env, jobject self, jstring a0, jboolean a1))
	{ CALL(Boolean, "IRRemote_loadXmlFile2", "Ljava/lang/String;Z)Z", a0, a1); }
NATIVE(jobjectArray, irdata_IRRemote_natGetAllKeyIDs, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRRemote_natGetAllKeyIDs", ")[Ljava/lang/String;"); }
NATIVE(void, irdata_IRRemote_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRRemote_natInit", ")V"); }
NATIVE(jobjectArray, irdata_IRRemote_natRequiredIRFormatIds, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRRemote_natRequiredIRFormatIds", ")[Ljava/lang/String;"); }
NATIVE(jboolean, irdata_IRRemote_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRRemote_nativeConstruct", ")Z"); }
NATIVE(void, irdata_IRRemote_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("IRRemote_nativeFinalize", ")V"); }
NATIVE(jboolean, irformat_IRFormat_loadXmlFile, (JNIEnv *env, jobject self, jbyteArray a0))
	{ CALL(Boolean, "IRFormat_loadXmlFile", "[B)Z", a0); }
NATIVE(jboolean, irformat_IRFormat_loadXmlFile2, (JNIEnv *env, jobject self, jstring a0, jboolean a1))
	{ CALL(Boolean, "IRFormat_loadXmlFile2", "Ljava/lang/String;Z)Z", a0, a1); }
NATIVE(jint, irformat_IRFormat_natGetCarrierFrequency, (JNIEnv *env, jobject self))
	{ CALL(Int, "IRFormat_natGetCarrierFrequency", ")I"); }
NATIVE(jstring, irformat_IRFormat_natGetFormatID, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRFormat_natGetFormatID", ")Ljava/lang/String;"); }
NATIVE(jboolean, irformat_IRFormat_natHasReleaseFrame, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRFormat_natHasReleaseFrame", ")Z"); }
NATIVE(jboolean, irformat_IRFormat_natHasRepeatFrame, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRFormat_natHasRepeatFrame", ")Z"); }
NATIVE(void, irformat_IRFormat_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRFormat_natInit", ")V"); }
NATIVE(jboolean, irformat_IRFormat_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRFormat_nativeConstruct", ")Z"); }
NATIVE(void, irformat_IRFormat_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("IRFormat_nativeFinalize", ")V"); }
NATIVE(void, picker_IRPickerKey_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRPickerKey_natInit", ")V"); }
NATIVE(jboolean, picker_IRPickerKey_natLoad, (JNIEnv *env, jobject self, jobject a0, jstring a1))
	{ CALL(Boolean, "IRPickerKey_natLoad", "Lcom/pridaza/remote_nat/irdata/IRRemote;Ljava/lang/String;)Z", a0, a1); }
NATIVE(jint, remote_IRTVKey_natGetCustomCode, (JNIEnv *env, jobject self))
	{ CALL(Int, "IRTVKey_natGetCustomCode", ")I"); }
NATIVE(jint, remote_IRTVKey_natGetCustomCodeBitCount, (JNIEnv *env, jobject self))
	{ CALL(Int, "IRTVKey_natGetCustomCodeBitCount", ")I"); }
NATIVE(jint, remote_IRTVKey_natGetKeyCode, (JNIEnv *env, jobject self, jboolean a0))
	{ CALL(Int, "IRTVKey_natGetKeyCode", "Z)I", a0); }
NATIVE(jint, remote_IRTVKey_natGetKeyCodeCount, (JNIEnv *env, jobject self))
	{ CALL(Int, "IRTVKey_natGetKeyCodeCount", ")I"); }
NATIVE(jstring, remote_IRTVKey_natGetKeyName, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRTVKey_natGetKeyName", ")Ljava/lang/String;"); }
NATIVE(void, remote_IRTVKey_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRTVKey_natInit", ")V"); }
NATIVE(jboolean, remote_IRTVKey_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRTVKey_nativeConstruct", ")Z"); }
NATIVE(void, remote_IRTVKey_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("IRTVKey_nativeFinalize", ")V"); }
NATIVE(jobjectArray, remote_IRTVRemote_natGetAllSupportKeys, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRTVRemote_natGetAllSupportKeys", ")[Lcom/pridaza/remote_nat/remote/IRTVKey;"); }
NATIVE(jint, remote_IRTVRemote_natGetCarrierFrequencyByKeyId, (JNIEnv *env, jobject self, jstring a0))
	{ CALL(Int, "IRTVRemote_natGetCarrierFrequencyByKeyId", "Ljava/lang/String;)I", a0); }
NATIVE(jintArray, remote_IRTVRemote_natGetGeneralKeyDataArrayByKeyID, (JNIEnv *env, jobject self, jstring a0, jint a1))
	{ CALL(Object, "IRTVRemote_natGetGeneralKeyDataArrayByKeyID", "Ljava/lang/String;I)[I", a0, a1); }
NATIVE(jobject, remote_IRTVRemote_natGetIRFormatByKeyId, (JNIEnv *env, jobject self, jstring a0))
	{ CALL(Object, "IRTVRemote_natGetIRFormatByKeyId", "Ljava/lang/String;)Lcom/pridaza/remote_nat/irformat/IRFormat;", a0); }
NATIVE(void, remote_IRTVRemote_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRTVRemote_natInit", ")V"); }
NATIVE(jboolean, remote_IRTVRemote_natInitThis, (JNIEnv *env, jobject self, jobject a0, jobjectArray a1))
	{ CALL(Boolean, "IRTVRemote_natInitThis", "Lcom/pridaza/remote_nat/irdata/IRRemote;[Lcom/pridaza/remote_nat/irformat/IRFormat;)Z", a0, a1); }
NATIVE(jboolean, remote_IRTVRemote_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRTVRemote_nativeConstruct", ")Z"); }
NATIVE(void, remote_IRTVRemote_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("IRTVRemote_nativeFinalize", ")V"); }
NATIVE(jboolean, remotesets_IRTVRemoteSets_loadXmlFile, (JNIEnv *env, jobject self, jbyteArray a0))
	{ CALL(Boolean, "IRTVRemoteSets_loadXmlFile", "[B)Z", a0); }
NATIVE(jboolean, remotesets_IRTVRemoteSets_loadXmlFile2, (JNIEnv *env, jobject self, jstring a0, jboolean a1))
	{ CALL(Boolean, "IRTVRemoteSets_loadXmlFile2", "Ljava/lang/String;Z)Z", a0, a1); }
NATIVE(jstring, remotesets_IRTVRemoteSets_natGetBrandName, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRTVRemoteSets_natGetBrandName", ")Ljava/lang/String;"); }
NATIVE(jobjectArray, remotesets_IRTVRemoteSets_natGetKeyIDs, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRTVRemoteSets_natGetKeyIDs", ")[Ljava/lang/String;"); }
NATIVE(jobjectArray, remotesets_IRTVRemoteSets_natGetRemote, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRTVRemoteSets_natGetRemote", ")[Lcom/pridaza/remote_nat/irdata/IRRemote;"); }
NATIVE(jobjectArray, remotesets_IRTVRemoteSets_natGetRequiredIRFormatIds, (JNIEnv *env, jobject self))
	{ CALL(Object, "IRTVRemoteSets_natGetRequiredIRFormatIds", ")[Ljava/lang/String;"); }
NATIVE(void, remotesets_IRTVRemoteSets_natInit, (JNIEnv *env, jobject self))
	{ VCALL("IRTVRemoteSets_natInit", ")V"); }
NATIVE(jboolean, remotesets_IRTVRemoteSets_nativeConstruct, (JNIEnv *env, jobject self))
	{ CALL(Boolean, "IRTVRemoteSets_nativeConstruct", ")Z"); }
NATIVE(void, remotesets_IRTVRemoteSets_nativeFinalize, (JNIEnv *env, jobject self))
	{ VCALL("IRTVRemoteSets_nativeFinalize", ")V"); }
