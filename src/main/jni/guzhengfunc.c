/*
 * guzhengfunc: the native library that UserRegClass loads.
 *
 * The app's own logic:
 *   gzFunc_AddPtIdx, gzFunc_FindPtIdx, gzFunc_DelPtIdx   the pointer slots that follow several fingers
 *   gzFunc_GetSndValue                                   the playback rate of a press-bend
 *   gzFunc_GetZhuanDiaoSndRate                           the playback rate of the chosen key
 *
 * STAND-IN, not the real licence check: gzFunc_CmpRegData, gzFunc_GetAppIsRegFlag and
 * gzFunc_GetRegPosData. It always refuses: CmpRegData sets no flag, GetAppIsRegFlag is always
 * false, and GetRegPosData gives a fixed permutation of 0..11 that only shapes the shown user ID.
 */
#include <jni.h>
#include <math.h>

#define MAX_TOUCH_SLOTS 10

/* Slots in pointer order: entry i is the slot of the pointer at index i in the event. */
static int ptSlots[MAX_TOUCH_SLOTS];
static int ptCount = 0;

/* Semitones from each string of a group of five (1 2 3 5 6 in D major) up to the next two
   scale notes (2 3, 3 4, 4 5, 6 7, 7 1'). */
static const int bendSteps[5][2] = { {2, 4}, {2, 3}, {1, 3}, {2, 4}, {2, 3} };

static const int regPos[12] = { 7, 2, 10, 5, 0, 9, 3, 11, 1, 6, 4, 8 };

JNIEXPORT void JNICALL Java_com_dorsarel_app_GuZheng_UserRegClass_gzFunc_1AddPtIdx
  (JNIEnv *env, jobject obj, jint pt)
{
  int i;
  if (ptCount >= MAX_TOUCH_SLOTS || pt < 0)
    return;
  if (pt > ptCount)
    pt = ptCount;
  for (i = ptCount; i > pt; i--)
    ptSlots[i] = ptSlots[i - 1];
  ptSlots[pt] = pt;
  ptCount++;
}

JNIEXPORT jint JNICALL Java_com_dorsarel_app_GuZheng_UserRegClass_gzFunc_1FindPtIdx
  (JNIEnv *env, jobject obj, jint pt)
{
  if (pt < 0 || pt >= ptCount)
    return -1;
  return ptSlots[pt];
}

JNIEXPORT void JNICALL Java_com_dorsarel_app_GuZheng_UserRegClass_gzFunc_1DelPtIdx
  (JNIEnv *env, jobject obj, jint idx)
{
  int i, j;
  for (i = 0; i < ptCount; i++) {
    if (ptSlots[i] == idx) {
      for (j = i; j < ptCount - 1; j++)
        ptSlots[j] = ptSlots[j + 1];
      ptCount--;
      return;
    }
  }
}

JNIEXPORT jfloat JNICALL Java_com_dorsarel_app_GuZheng_UserRegClass_gzFunc_1GetSndValue
  (JNIEnv *env, jobject obj, jint stringIdx, jint idx)
{
  if (stringIdx < 0 || idx < 1 || idx > 2)
    return 1.0f;
  return (jfloat) pow (2.0, bendSteps[stringIdx % 5][idx - 1] / 12.0);
}

JNIEXPORT jfloat JNICALL Java_com_dorsarel_app_GuZheng_UserRegClass_gzFunc_1GetZhuanDiaoSndRate
  (JNIEnv *env, jobject obj, jfloat coeRate, jint zhuanDiaoIdx)
{
  /* the key list runs C, C#, D ... B and the samples are in D (index 2) */
  return (jfloat) (coeRate * pow (2.0, (zhuanDiaoIdx - 2) / 12.0));
}

/* ---- stand-in for the licence check: always refuses ---- */

JNIEXPORT void JNICALL Java_com_dorsarel_app_GuZheng_UserRegClass_gzFunc_1CmpRegData
  (JNIEnv *env, jobject obj, jbyteArray macBuf, jbyteArray regBuf, jint dataLen)
{
}

JNIEXPORT jboolean JNICALL Java_com_dorsarel_app_GuZheng_UserRegClass_gzFunc_1GetAppIsRegFlag
  (JNIEnv *env, jobject obj)
{
  return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_dorsarel_app_GuZheng_UserRegClass_gzFunc_1GetRegPosData
  (JNIEnv *env, jobject obj, jint posIdx)
{
  if (posIdx < 0 || posIdx >= 12)
    return 0;
  return regPos[posIdx];
}
