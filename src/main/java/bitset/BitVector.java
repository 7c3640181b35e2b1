package bitset;

import java.util.Arrays;

/**
 * Class that lets one update individual bits.
 */
public final class BitVector implements Cloneable {
    /**
     * Number of bits appended so far. Bit i lives in words[i / 32] at position i & 31, lowest bit
     * first.
     */
    private int size;
    private int[] words;

    public BitVector() {
        size = 0;
        words = new int[1];
    }

    private void ensureCapacity(int bits) {
        // words.length << 5 is the capacity in bits. Growth is to exactly the words needed, so
        // appending one bit at a time reallocates once every 32 bits.
        if (bits > words.length << 5) {
            int[] newBits = createWords(bits);
            System.arraycopy(words, 0, newBits, 0, words.length);
            words = newBits;
        }
    }

    private static int[] createWords(int bits) {
        // Rounds up to whole words, e.g. 33 bits need 2 words.
        return new int[(bits + 31) / 32];
    }

    public void append(boolean bit) {
        ensureCapacity(size + 1);
        if (bit) {
            // Only sets bits. Unset positions stay zero because new arrays are zero-filled and no
            // bit is ever cleared.
            words[size / 32] |= (1 << (size & 31));
        } // Else assume zeroed
        size++;
    }

    public void appendAll(BitVector bitArray) {
        // Size is read once, so appending a vector to itself copies only its original bits.
        int oldSize = bitArray.size;
        ensureCapacity(size + oldSize);
        for (int i=0; i < oldSize; i++) {

                append(bitArray.getBit(i));
        }
    }

    /**
     * @param value       --- int containing the bits to append
     * @param numBits     --- number of bits of value to append (must be between 0 and 32 inclusive)
     * @throws IllegalArgumentException if numBits is negative or greater than 32
     */
    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        ensureCapacity(size + numBits);
        // The most significant of the numBits low bits goes first, e.g. value 0b101 with numBits 3
        // appends true, false, true.
        for (int i = numBits; i > 0; i--) {
            append(((value >> (i - 1)) & 0x01) == 1);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitVector)) {
            return false;
        } else {
            BitVector vector = (BitVector) o;
            if (size != vector.size) {
                return false;
            } else {
                return Arrays.equals(words, vector.words);
            }
        }
    }
    @Override
    public BitVector clone() {
        // The word array is copied, so the clone shares no storage with this vector.
        return new BitVector(words.clone(), size);
    }
    @Override
    public int hashCode() {
        return 31 * size + Arrays.hashCode(words);
    }
    public boolean getBit(int index) {
        // Not checked against size. For example, index 37 reads bit 5 of word 1.
        return ((1 << (index & 31) & words[index / 32])) != 0;
    }
    /**
     * Get the amount of bits stored thus far
     */
    public int getSize() {
        return this.size;
    }
    /**
     * Number of bytes needed to hold the stored bits, rounded up.
     */
    public int getSizeInBytes() {
        // For example, 9 bits need 2 bytes.
        return (size + 7) / 8;
    }
    /**
     * Each byte is filled from its highest bit down, so bit bitOffset lands in bit 7 of
     * array[offset].
     */
    public void copyToBytes(int bitOffset, byte[] array, int offset, int numBytes) {
        int currentByte = 0;
        int currentBitIndex = bitOffset;
        for (int j = 0; j < numBytes; j++) {
            currentByte = 0;
            for (int i = 0; i < 8; i++) {
                if (getBit(currentBitIndex)) {
                    currentByte |= 1 << (7 - i);
                }
                currentBitIndex++;
            }
            array[offset + j] = (byte)currentByte;
        }
    }
    public void xor(BitVector other) {
        if (size != other.size) {
            throw new IllegalArgumentException("Sizes don't match");
        }
        // Walks this vector's words, so other must have at least as many words.
        for (int i = 0; i < words.length; i++) {
            // The last word could be incomplete but there is no problem
            // since 0 XOR 0 == 0.
            words[i] ^= other.words[i];
        }
    }

    @Override
    public String toString() {
        // Reserves one char per bit plus a space before each group of 8, e.g. 16 bits give 19.
        StringBuilder result = new StringBuilder(this.size + this.size / 8 + 1);
        for (int i = 0; i < this.size; i++) {
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }



    /**
     * The array is stored without copying, and size must not exceed words.length * 32.
     */
    BitVector(int[] words, int size) {
        this.words = words;
        this.size = size;
    }



}
