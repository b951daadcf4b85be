/*
 * Computes a 16-byte MD4 digest of a byte array. digest pads the input to a whole number of
 * 64-byte blocks with a 0x80 marker and the bit length. hashTheBytes then runs three rounds of
 * sixteen steps per block over four state words. The state words and the current block's words are
 * fields that the round helpers read, so words must be filled for a block before its steps run.
 * Nothing resets the state, so a digest call continues from whatever an earlier call on the same
 * instance left.
 */
package com.Android.Afaria.ntlm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class AfariaMD4
{
	/**
	 * Starting chaining values; they are updated in place block by block and written out as the
	 * digest.
	 */
	int stateA = 0x67452301;
	int stateB = 0xefcdab89;
	int stateC = 0x98badcfe;
	int stateD = 0x10325476;
	
	/**
	 * The sixteen little-endian words of the block being processed, indexed by the e argument of
	 * the round helpers.
	 */
	int words[]; 
	   
	private int choose(int x, int y, int z)
    {
       // Bitwise select: each result bit comes from y where x has a 1, and from z where x has a 0.
       return (x&y | (~x)&z);
    }
   	
   	private int majority(int x, int y, int z)
    {
       // Each result bit is 1 when at least two of the three input bits are 1.
       return (x&y | x&z | y&z);
    }
   	
   	private int parity(int x, int y, int z)
    {
       return (x^y^z);
    }
   	
   	private byte[] hashTheBytes(byte[] bytes)
    {
       ByteBuffer bb = ByteBuffer.wrap(bytes);
       // Words are read little-endian; the padded length is a multiple of 64 bytes, so each pass
       // of the loop takes exactly 16 ints.
       bb.order(ByteOrder.LITTLE_ENDIAN);
       IntBuffer buf = bb.asIntBuffer();
 
       int oldA, oldB, oldC, oldD;
 
       while(buf.hasRemaining()) {
          words = new int[16];
          for(int i=0; i<16; i++) words[i] = buf.get();
          oldA = stateA;
          oldB = stateB;
          oldC = stateC;
          oldD = stateD;
          
          // Round one takes words 0 to 15 in order, cycling the target through A, D, C, B with
          // shifts 3, 7, 11 and 19.
          stateA = round1(stateA, stateB, stateC, stateD, 0, 3 );
          stateD = round1(stateD, stateA, stateB, stateC, 1, 7 );
          stateC = round1(stateC, stateD, stateA, stateB, 2, 11 );
          stateB = round1(stateB, stateC, stateD, stateA, 3, 19 );
          stateA = round1(stateA, stateB, stateC, stateD, 4, 3  );
          stateD = round1(stateD, stateA, stateB, stateC, 5, 7  );
          stateC = round1(stateC, stateD, stateA, stateB, 6, 11  );
          stateB = round1(stateB, stateC, stateD, stateA, 7, 19  );
          stateA = round1(stateA, stateB, stateC, stateD, 8, 3  );
          stateD = round1(stateD, stateA, stateB, stateC, 9, 7  );
          stateC = round1(stateC, stateD, stateA, stateB, 10, 11 );
          stateB = round1(stateB, stateC, stateD, stateA, 11, 19 );
          stateA = round1(stateA, stateB, stateC, stateD, 12, 3 );
          stateD = round1(stateD, stateA, stateB, stateC, 13, 7 );
          stateC = round1(stateC, stateD, stateA, stateB, 14, 11 );
          stateB = round1(stateB, stateC, stateD, stateA, 15, 19 );
 
          // Round two takes words by column: 0, 4, 8, 12, then 1, 5, 9, 13, and so on.
          stateA = round2(stateA, stateB, stateC, stateD, 0, 3 );
          stateD = round2(stateD, stateA, stateB, stateC, 4, 5 );
          stateC = round2(stateC, stateD, stateA, stateB, 8, 9 );
          stateB = round2(stateB, stateC, stateD, stateA, 12, 13 );
          stateA = round2(stateA, stateB, stateC, stateD, 1, 3  );
          stateD = round2(stateD, stateA, stateB, stateC, 5, 5  );
          stateC = round2(stateC, stateD, stateA, stateB, 9, 9  );
          stateB = round2(stateB, stateC, stateD, stateA, 13, 13  );
          stateA = round2(stateA, stateB, stateC, stateD, 2, 3  );
          stateD = round2(stateD, stateA, stateB, stateC, 6, 5  );
          stateC = round2(stateC, stateD, stateA, stateB, 10, 9 );
          stateB = round2(stateB, stateC, stateD, stateA, 14, 13 );
          stateA = round2(stateA, stateB, stateC, stateD, 3, 3 );
          stateD = round2(stateD, stateA, stateB, stateC, 7, 5 );
          stateC = round2(stateC, stateD, stateA, stateB, 11, 9 );
          stateB = round2(stateB, stateC, stateD, stateA, 15, 13 );
          
          // Round three uses the order 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15.
          stateA = round3(stateA, stateB, stateC, stateD, 0, 3 );
          stateD = round3(stateD, stateA, stateB, stateC, 8, 9 );
          stateC = round3(stateC, stateD, stateA, stateB, 4, 11 );
          stateB = round3(stateB, stateC, stateD, stateA, 12, 15 );
          stateA = round3(stateA, stateB, stateC, stateD, 2, 3  );
          stateD = round3(stateD, stateA, stateB, stateC, 10, 9  );
          stateC = round3(stateC, stateD, stateA, stateB, 6, 11  );
          stateB = round3(stateB, stateC, stateD, stateA, 14, 15  );
          stateA = round3(stateA, stateB, stateC, stateD, 1, 3  );
          stateD = round3(stateD, stateA, stateB, stateC, 9, 9  );
          stateC = round3(stateC, stateD, stateA, stateB, 5, 11 );
          stateB = round3(stateB, stateC, stateD, stateA, 13, 15 );
          stateA = round3(stateA, stateB, stateC, stateD, 3, 3 );
          stateD = round3(stateD, stateA, stateB, stateC, 11, 9 );
          stateC = round3(stateC, stateD, stateA, stateB, 7, 11 );
          stateB = round3(stateB, stateC, stateD, stateA, 15, 15 );
 
          // Adding the saved values back carries each block's result into the next; int addition
          // wraps modulo 2^32.
          stateA += oldA;
          stateB += oldB;
          stateC += oldC;
          stateD += oldD;
       }
       
       byte returnBytes[] = new byte[16];
       //write each state word out in little-endian byte order
       for(int i=0; i<4; i++) returnBytes[i] = (byte)((stateA>>(8*i))&0xff);
       for(int i=0; i<4; i++) returnBytes[4+i] = (byte)((stateB>>(8*i))&0xff);
       for(int i=0; i<4; i++) returnBytes[8+i] = (byte)((stateC>>(8*i))&0xff);
       for(int i=0; i<4; i++) returnBytes[12+i] = (byte)((stateD>>(8*i))&0xff);

       return returnBytes;
    }
   	
   	/**
   	 * oldLength is the byte count up to the length field, so the result has oldLength + 8 bytes.
   	 * The marker sits right after the message, zeros follow, and the last eight bytes hold the bit
   	 * count low byte first: index length-8 gets the lowest byte and the final index the highest.
   	 */
   	private byte[] paddBytesAndAddLength(byte[] bits, int oldLength)
    {
       //we need 64bits at the end to store the length AND 1 to signify the end of the message
       byte paddedBits[] = new byte[oldLength+8];
       //copy the existing bits
       for(int i=0; i<bits.length; i++) paddedBits[i] = bits[i];
       //close off message
       paddedBits[bits.length] = (byte)0x80;
       //the rest stays zero-padded
       //get the length of the message in bits
       long bitsLength = (long)bits.length*8;
       //copy the length into the last 8 bytes
       for(int i=7; i>=0; i--)
          paddedBits[paddedBits.length - (8-i)] = (byte)((bitsLength>>(i*8))&0xff);
       return paddedBits;
    }
   	
   	private int round1(int a,int b,int c, int d, int e, int s)
    {
       int sum = a + choose(b,c,d) + words[e];
       // Rotates the 32-bit sum left by s; the unsigned shift keeps the sign bit from spreading
       // into the bits rotated in.
       return (sum<<s | sum>>>(32-s));
    }
   	
   	private int round2(int a,int b,int c, int d, int e, int s)
    {
       int sum = a + majority(b,c,d) + words[e] + 0x5A827999;
       return (sum<<s | sum>>>(32-s));
    }
   	
   	private int round3(int a,int b,int c, int d, int e, int s)
    {
       int sum = a + parity(b,c,d) + words[e] + 0x6ED9EBA1;
       return (sum<<s | sum>>>(32-s));
    }
   	
   	public byte[] digest(byte[] bits)
    {
       // The +1 counts the marker bit, so the value is always odd and the remainder is never
       // exactly 448. Example: 3 bytes give 25 bits, which are raised to 448 bits (56 bytes), and
       // padding adds 8 for one 64-byte block; 56 bytes give 449 bits, past 448, so the total
       // becomes 960 bits (120 bytes), or 128 after padding.
       int bitsLength = bits.length*8 + 1;
       int reminder = bitsLength%512;
       //we need a size of 448 bits modulo 512 after padding
       if(reminder < 448) {
          bitsLength += 448;
          bitsLength -= reminder;
       } else if(reminder > 448) {
          bitsLength += 512;
          bitsLength += 448;
          bitsLength -= reminder;
       }
       
       // Division by 8 is exact because bitsLength now ends at 448 modulo 512.
       byte paddedBits[] = paddBytesAndAddLength(bits, bitsLength/8);
       
       return hashTheBytes(paddedBits);
    }
}
