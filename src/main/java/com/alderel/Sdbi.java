/*
 * Encrypts and decrypts byte arrays with a 64-bit block cipher keyed by 16 bytes. Data is padded
 * to a multiple of 8 bytes, cut into 8-byte blocks, and each block is run independently through
 * cip with one round-key table. For encryption that table comes from genEnckey, which expands the
 * key into big-endian 16-bit words. For decryption, getDecKey expands the key and reorders and
 * inverts the words with genDeckey, so cip serves both directions. Arithmetic is on 16-bit words,
 * with mul and inv working modulo 65537 and the word 0 standing for 65536.
 */
package com.alderel;

/**
 * 
 * SDBI分组加解密：分组长度8字节，密钥16字节，末尾按 0x01 0x00... 填充。
 *
 */
public class Sdbi 
{
	/**
	 * Modulus 65537 (2^16+1) that inv's extended Euclidean algorithm runs against.
	 */
	private final int MAX_IM=0x10001;
	public Sdbi()
	{
	}
	/**
	 * 将字节数组按大端序每两个字节转换成一个short，得到short数组。
	 * @param inData
	 * @return
	 */
	public short[] byte2short(byte inData[])
	{		
		// Bytes k and k+1 become the high and low halves, each masked to avoid sign extension; an
		// odd final byte is dropped, e.g. {0x12,0x34,0xAB} gives {0x1234}.
		int i,j,k;		
		short outData[]=new short[inData.length/2];		
		k=0;
		j= inData.length/2;
		for(i=0;i<j;i++)
		{
			outData[i]=(short) ((((inData[k]<<8)&0x0000FF00))+(inData[k+1]&0x000000FF));
			k+=2;
		}
		return outData;
	}	/**
	 * 将short数组按大端序转换成字节数组，每个short占两个字节。
	 * @param inData
	 * @return
	 */
	public byte[] short2byte(short[] inData)
	{
		int i,j,k;
		byte outData[]= new byte[2*inData.length];		
		k=0;
		j= inData.length;
		for(i=0;i<j;i++)
		{
			// Masking to 16 bits before the unsigned shift gives a negative short's true high
			// byte, e.g. 0xABCD yields 0xAB then 0xCD.
			outData[k++]=(byte) ((inData[i]&0xffff)>>>8);
			outData[k++]=(byte) (inData[i]);
		}
		return outData;
	}
	/**
	 * 由加密轮密钥生成解密轮密钥（乘法子密钥取逆，加法子密钥取负，并按轮逆序排列）
	 * @param enckey
	 * @return
	 */
	byte[] genDeckey(byte enckey[])
	{
		byte []inkey;
		short s_xin;
		short [] p_int;
		short dkpos=0;
		byte ret[];
		
		// Mirrors the encryption layout from the last round back: multiplicative keys are inverted
		// and additive keys negated; words 52 to 63 stay zero and cip never reads them.
		short deckey[]=new short[64];
		int point=0;
		inkey=enckey;
		p_int = byte2short(inkey);
		// Words 46 and 47 are the last round's two mixing keys (cip's t2 and t1 multiplications),
		// copied unchanged.
		point+=46;
		// Words 48 to 51 are the output-transform keys, which open the decryption table.
		s_xin = p_int[48];
		deckey[dkpos++] = inv(s_xin);
		s_xin = p_int[49];
		deckey[dkpos++] = (short)(-s_xin);
		s_xin = p_int[50];
		deckey[dkpos++] = (short)(-s_xin);
		s_xin = p_int[51];
		deckey[dkpos++] = inv(s_xin);
		s_xin = p_int[point];
		deckey[dkpos++] = s_xin;
		s_xin = p_int[point+1];
		deckey[dkpos++] = s_xin;
		// Each pass pairs the four input keys at point+2..point+5 with the mixing keys at point
		// and point+1 of the round before; point runs 40, 34, … 4 and stops there so the tail can
		// take words 0 to 3.
		point-=6;
		for (short i = 0; i < 7; i++) {
			s_xin = p_int[point+2];
			deckey[dkpos++] = inv(s_xin);

			// Reading point+4 before point+3 swaps the additive keys, matching cip's exchange of
			// x2 and x3 at the end of each round; the first and last groups are not swapped.
			s_xin = p_int[point+4];
			deckey[dkpos++] = (short)(-s_xin);

			s_xin = p_int[point+3];
			deckey[dkpos++] = (short)(-s_xin);

			s_xin = p_int[point+5];
			deckey[dkpos++] = inv(s_xin);

			s_xin = p_int[point];
			deckey[dkpos++] = s_xin;
			s_xin = p_int[point+1];
			deckey[dkpos++] = s_xin;

			if (i != 6) {
				point-=6;
			}
		}

		// Words 0 to 3, the first round's input keys, close the table as its output transform.
		s_xin = p_int[0];
		deckey[dkpos++] = inv(s_xin);

		s_xin = p_int[1];
		deckey[dkpos++] = (short)(-s_xin);

		s_xin = p_int[2];
		deckey[dkpos++] = (short)(-s_xin);

		s_xin = p_int[3];
		deckey[dkpos] = inv(s_xin);
		ret=short2byte(deckey);
		return ret;

	}
	
	/**
	 * 生成轮密钥
	 * @param inkey
	 * @return
	 */
	byte[] genEnckey(byte[] inkey)
	{
		byte[] ret;
		short enckey[]=new short[56];
		int i;
		short outPos=0;
		short inPos=0;
		short temp;
		// A key shorter than 16 bytes makes the copy below throw ArrayIndexOutOfBoundsException.
		short[] p_int=byte2short(inkey);
		for(i=0;i<8;i++)
		{
			temp=p_int[i];
			enckey[outPos++]=temp;
		}
		// 每组8个子密钥由前一组8个子密钥循环左移25位得到
		for(i=0;i<6;i++)
		{
			// Word j of a new group is word j+1 shifted left 9 joined with word j+2 shifted right
			// 7, indices wrapping mod 8; the mask before >>> keeps a negative short's sign bits
			// out.
			temp= (short)((enckey[inPos+1]<<9)|(enckey[inPos+2]&0xffff)>>>7);
			enckey[outPos++]=temp;

			temp= (short)((enckey[inPos+2]<<9)|(enckey[inPos+3]&0xffff)>>>7);
			enckey[outPos++]=temp;
					
			temp= (short)((enckey[inPos+3]<<9)|(enckey[inPos+4]&0xffff)>>>7);
			enckey[outPos++]=temp;

			temp= (short)((enckey[inPos+4]<<9)|(enckey[inPos+5]&0xffff)>>>7);
			enckey[outPos++]=temp;

			temp= (short)((enckey[inPos+5]<<9)|(enckey[inPos+6]&0xffff)>>>7);
			enckey[outPos++]=temp;

			temp= (short)((enckey[inPos+6]<<9)|(enckey[inPos+7]&0xffff)>>>7);
			enckey[outPos++]=temp;

			temp= (short)((enckey[inPos+7]<<9)|(enckey[inPos]&0xffff)>>>7);
			enckey[outPos++]=temp;

			temp= (short)((enckey[inPos]<<9)|(enckey[inPos+1]&0xffff)>>>7);
			enckey[outPos++]=temp;
			inPos+=8;
		}
		// 56 words are produced, of which cip reads 52 (8 rounds of 6 plus 4).
		ret=short2byte(enckey);
		return ret;
	
	}

	/**
	 * 计算x的逆，x*y%65537=1
	 * @param xin
	 */
	short inv(short xin)
	{
		int k=0;
		int oLast=0;
		int oNext=0x01;
		int temp1=MAX_IM;		
		int temp2;
		int temp3;
		// 0 stands for 65536, which is its own inverse, so it maps to 0.
		if(xin ==0){
			oNext = 0;
		}
		else
		{
			temp2 = (xin & 0x0000FFFF);			
			do{
				// oNext tracks the coefficient of x; the loop stops when the remainder reaches 0.
				// Example x=3: quotients 21845 then 1 give oNext 21846, and 3*21846 = 65538 ≡ 1; a
				// negative coefficient is lifted by 65537.
				temp3= temp1 % temp2;
				k = temp1/temp2;
				if(temp3 == 0)
				{
					if((oNext & 0x80000000)!=0)
					{
						oNext = oNext+MAX_IM;
					}
					break;		
				}
				temp1 = temp2; //步骤1
				temp2 = temp3;
				temp3 = oNext; //步骤2
				oNext = oLast - k * oNext;
				oLast = temp3;
			}while(true);	
		}
		return (short) oNext;		
	}
	
	short mul(short a,short b)
	{
		short c;
		short b0,b1;
		// If either operand is 0 (meaning 65536) the product is 65537 minus the other, which in 16
		// bits is 1 minus the other.
		if(a !=0)
		{
			if(b !=0)
			{
				int tint1;
				tint1=(b&0xffff);
				tint1*=(a&0xffff);
				// For p = b1*65536 + b0, p mod 65537 is b0 - b1, plus one more when negative.
				// Example 2*0x8000: b0 0, b1 1, c -1 then 0, i.e. 65536.
				b0=(short) (tint1&0xffff);
				b1=(short) (tint1>>>16);
				c=(short) ((b0 & 0xffff) - (b1 & 0xffff));
				if( (b0 & 0xffff) < (b1 & 0xffff))
					c++;
			}
			else
			{
				c=(short) (1-(a&0xffff));
			}
		}
		else
		{
			c=(short) (1-(b&0xffff));
		}
		return c;
	}
	byte[] cip(byte[] indata, byte[] key)
	{
	 	short[] X3=new short[4];
		short x1,x2,x3,x4,t1,t2;
		short kPos=0;
		int i;
		short[] p_int=byte2short(indata);
		byte[] ret;
		short[] p_int_k=byte2short(key);
	
		x1=p_int[0];
		x2=p_int[1];
		x3=p_int[2];
		x4=p_int[3];
			
		// Each round takes six keys: multiply, add, add, multiply on the four words, then two
		// multiplications in the mixing step; needs at least 8 input bytes and 104 key bytes.
		for (i=0;i<8;i++)
		{
			x1 =mul(x1, p_int_k[kPos]);
			kPos++;
			x2 +=p_int_k[kPos++];
			x3 += p_int_k[kPos++];
			x4 = mul(x4, p_int_k[kPos++]);
			t2 = mul((short)(x1 ^ x3), p_int_k[kPos++]);//4
			t1 = mul(((short)((x2 ^ x4) + t2)),p_int_k[kPos++]);//5
			t2 += t1;
			x1 ^= t1;
			x4 ^= t2;
			t2 ^= x2;
			x2 = (short) (x3 ^ t1);
			x3 = t2;
		}
		// Slot 1 takes x3 and slot 2 takes x2, undoing the last round's exchange.
		X3[0]= mul(x1,p_int_k[kPos++]);
		X3[1] = (short) (p_int_k[kPos++] + x3);
		X3[2] = (short) (p_int_k[kPos++] + x2);
		X3[3] = mul(x4,p_int_k[kPos++]);
		ret=short2byte(X3);
		return ret;
	}
//单个分组计算
	byte[] sdbiOneRound(byte input[],byte key[])
	{
		return cip(input,key);
	}
	/**
	 * 生成加密用轮密钥
	 * @param key
	 * @return
	 */	
	byte[] getEncKey(byte[] key){
		byte[] tempEnKey;
		tempEnKey = genEnckey(key);
		return tempEnKey;
	}
	/**
	 * 生成解密用轮密钥
	 * @param key
	 * @return
	 */
	byte[] getDecKey(byte[] key){
		byte[] tempEnKey;
		byte[] tempDeKey;

		tempEnKey = genEnckey(key);
		tempDeKey = genDeckey(tempEnKey);
		return tempDeKey;
	}
	/**
	 * 填充到8字节的整数倍：先补0x01，其余补0x00
	 * @param msg
	 * @return
	 */
	byte[] padding(byte msg[])
	{
		int addLen = 0x08;
		int oriLen = msg.length;
		// padLen is 1 to 8, so aligned input gains a full block: 5 bytes get 01 00 00, 16 bytes
		// get 01 plus seven 00.
		int padLen = addLen - (oriLen % addLen);
		byte msgTemp[] = new byte[oriLen + padLen];
		int padend = 1;
		byte endData[] = new byte[padLen];
		endData[0] = (byte)padend;
		for(int ii = 1; ii < padLen; ii++)
		{
			endData[ii] = 0x00;
		}
		System.arraycopy(msg, 0, msgTemp, 0, oriLen);
		System.arraycopy(endData, 0, msgTemp, oriLen, padLen);
		return msgTemp;
	}
	/**
	 * 去除填充：在最后8个字节中从后向前查找0x01，找不到则抛出异常
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	byte[] unpadding(byte msg[]) throws Exception
	{
		// Cuts at the last 0x01 within the final 8 bytes; e.g. … 41 01 00 00 returns everything up
		// to 41.
		int idx = msg.length-1;
		for(int ii = 0; ii < 8; ii++)
		{
			if(msg[idx] == 0x01)
			{
				byte msgTmp[] = new byte[idx];
				System.arraycopy(msg, 0, msgTmp, 0, idx);
				return msgTmp;
			}
			idx--;
		}
		throw new Exception("\u89e3\u5bc6\u9519\u8bef");
	}
	/**
	 * 加密数据
	 * @param msg
	 * @param key
	 * @return
	 */
	public byte[] SDBIEncryptData(byte msg[], byte key[]){
		byte [] msgTmp;
		int msgLength;
		int ii;
		byte[] subKey;
		byte ret[];
		
		msgTmp = padding(msg);
		msgLength = msgTmp.length;
		ret = new byte[msgLength];
		subKey = getEncKey(key);
		
		// Blocks use the same round keys independently, so equal 8-byte plaintext blocks give
		// equal ciphertext blocks.
		for(ii=0; ii<msgLength; ii+=8)
		{
			byte msg1[] = new byte[8];
			System.arraycopy(msgTmp, ii, msg1, 0, 8);			
			System.arraycopy(sdbiOneRound(msg1, subKey), 0, ret, ii, 8);
		}
		return ret;
	}
	/**
	 * 解密数据
	 * @param msg
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public byte[] SDBIDecryptData(byte msg[], byte key[]) throws Exception
	{
		int msgLength = msg.length;
		byte ret[] = new byte[msgLength];
		byte[] subKey = getDecKey(key);
		// msg length must be a multiple of 8 or the final arraycopy throws.
		for(int ii=0; ii < msgLength; ii+=8)
		{
			byte msg1[] = new byte[8];
			System.arraycopy(msg, ii, msg1, 0, 8);
			System.arraycopy(sdbiOneRound(msg1, subKey), 0, ret, ii, 8);
		}
		ret = unpadding(ret);
		return ret; 
	}
}
