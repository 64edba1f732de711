/*
 * The native half of AudioKeyDevice: decodes the key's reply from the recorded sound.
 *
 * Signal: 16-bit little-endian mono PCM. Outside a frame a sample under LEVEL in magnitude is
 * silence; the first louder one starts a frame and its first bit cell. A bit cell is waveCycle
 * samples, one square-wave cycle: the two halves summed give (+,-) for 1 and (-,+) for 0.
 * Frame, most significant bit first: 0xA5, N (1..255), N data bytes, XOR of N and the data.
 * The decoder keeps its place between calls, one recorded chunk a call.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define LEVEL	1024
#define LOUD	8192
#define SYNC	0xA5

/* The result codes that AudioRecorder.recv handles. */
#define ERR_INVALID_PARAMETER	0x20020001
#define ERR_INSUFFICIENT_BUFFER	0x20020002
#define ERR_DATA_INCOMPLETE	0x20020003
#define ERR_NO_HEADER		0x20020004
#define ERR_HEADER_INCOMPLETE	0x20020005
#define ERR_BAD_DATA		0x20020006
#define ERR_BAD_CHECKSUM	0x20020007

enum { IDLE, FRAME, SKIP };

static struct {
	int state;
	int pos;			/* sample within the current cell */
	long first, second;		/* sums of the cell's two halves */
	int bits, value;		/* bits read into the current byte */
	int count;			/* whole bytes read, sync and length included */
	int len;
	unsigned char check;
	unsigned char data[255];
	int quiet;			/* silent samples in a row while a dropped frame passes */
} d;

static int reversed = 0;		/* set by native_method_3, for the process */
static int peak = 0;			/* loudest sample of the latest frame */

/* The library's key for FTAudioKey.config. */
static const jbyte CONFIG_KEY[16] = {
	0x4b, 0x1e, 0x72, 0x09, 0x5d, 0x33, 0x68, 0x21,
	0x7a, 0x0f, 0x44, 0x56, 0x12, 0x6c, 0x3e, 0x27
};

static void restart(void)
{
	memset(&d, 0, sizeof d);
}

/* Takes one whole byte of the frame; returns 0 while the frame goes on, else a result. */
static int take_byte(JNIEnv *env, jbyteArray recvData, jintArray recvDataLen, jint capacity)
{
	int b = d.value & 0xff;
	d.value = 0;
	d.count++;
	if (d.count == 1) {
		if (b != SYNC) {
			d.state = SKIP;
			d.quiet = 0;
		}
		return 0;
	}
	if (d.count == 2) {
		if (b == 0) {
			restart();
			return ERR_BAD_DATA;
		}
		if (b > capacity) {
			restart();
			return ERR_INSUFFICIENT_BUFFER;
		}
		d.len = b;
		d.check = (unsigned char)b;
		return 0;
	}
	if (d.count <= d.len + 2) {
		d.data[d.count - 3] = (unsigned char)b;
		d.check ^= (unsigned char)b;
		return 0;
	}
	if (b != d.check) {
		restart();
		return ERR_BAD_CHECKSUM;
	}
	jint len = d.len;
	(*env)->SetByteArrayRegion(env, recvData, 0, len, (const jbyte *)d.data);
	(*env)->SetIntArrayRegion(env, recvDataLen, 0, 1, &len);
	restart();
	return -1;
}

JNIEXPORT jint JNICALL Java_drarivia_key_audio_sdk_AudioKeyDevice_native_1method_11(JNIEnv *env,
		jclass cls, jbyteArray sendData, jint sendDataLen, jint upWaveCycle,
		jbyteArray recvData, jintArray recvDataLen)
{
	if (sendData == NULL || recvData == NULL || recvDataLen == NULL
			|| (*env)->GetArrayLength(env, recvDataLen) < 1
			|| sendDataLen < 0 || sendDataLen > (*env)->GetArrayLength(env, sendData)
			|| upWaveCycle < 2 || upWaveCycle % 2 != 0) {
		restart();
		return ERR_INVALID_PARAMETER;
	}
	jint capacity;
	(*env)->GetIntArrayRegion(env, recvDataLen, 0, 1, &capacity);
	if (capacity < 0 || capacity > (*env)->GetArrayLength(env, recvData)) {
		restart();
		return ERR_INVALID_PARAMETER;
	}

	jbyte *pcm = (*env)->GetByteArrayElements(env, sendData, NULL);
	int half = upWaveCycle / 2;
	int ret = 0;
	for (int i = 0; i + 1 < sendDataLen && ret == 0; i += 2) {
		int s = (short)((pcm[i] & 0xff) | (pcm[i + 1] << 8));
		if (reversed) s = -s;
		int mag = abs(s);
		if (d.state == SKIP) {
			if (mag >= LEVEL) d.quiet = 0;
			else if (++d.quiet >= upWaveCycle) d.state = IDLE;
			continue;
		}
		if (d.state == IDLE) {
			if (mag < LEVEL) continue;
			restart();
			d.state = FRAME;
			peak = 0;
		}
		if (mag > peak) peak = mag;
		if (d.pos < half) d.first += s;
		else d.second += s;
		if (++d.pos < upWaveCycle) continue;

		int bit;
		if (d.first > 0 && d.second < 0) bit = 1;
		else if (d.first < 0 && d.second > 0) bit = 0;
		else {
			restart();
			ret = ERR_BAD_DATA;
			break;
		}
		d.pos = 0;
		d.first = d.second = 0;
		d.value = (d.value << 1) | bit;
		if (++d.bits < 8) continue;
		d.bits = 0;
		ret = take_byte(env, recvData, recvDataLen, capacity);
	}
	(*env)->ReleaseByteArrayElements(env, sendData, pcm, JNI_ABORT);

	if (ret == -1) return 0;
	if (ret != 0) return ret;
	if (d.state != FRAME) return ERR_NO_HEADER;
	return d.count < 2 ? ERR_HEADER_INCOMPLETE : ERR_DATA_INCOMPLETE;
}

JNIEXPORT void JNICALL Java_drarivia_key_audio_sdk_AudioKeyDevice_native_1method_13(JNIEnv *env,
		jclass cls)
{
	reversed = 1;
}

JNIEXPORT jint JNICALL Java_drarivia_key_audio_sdk_AudioKeyDevice_native_1method_12(JNIEnv *env,
		jclass cls, jobject prop, jbyteArray key)
{
	(*env)->SetByteArrayRegion(env, key, 0, 16, CONFIG_KEY);
	return 0;
}

JNIEXPORT jint JNICALL Java_drarivia_key_audio_sdk_AudioKeyDevice_native_1method_14(JNIEnv *env,
		jclass cls)
{
	return peak >= LOUD ? 1 : 0;
}
