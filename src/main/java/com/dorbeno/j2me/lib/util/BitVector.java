/*
 * Fixed-size set of bits packed 32 per int, with bit n stored in word n/32 at position n%32.
 * resize sets the bit count and reallocates the word array, and the single-bit methods index into
 * it. The OR, AND and XOR methods combine it word by word with another vector's backing array.
 * load and save stream the bit count followed by the words. Range and size checks only log a
 * message; the operation still runs afterwards.
 */
package com.dorbeno.j2me.lib.util;

import android.util.Log;

import com.dorbeno.j2me.lib.sys.FixedPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BitVector
{
  /**
   * Bit count as requested; m_array holds ceil(m_size/32) words and is null when the size is zero
   * or negative.
   */
  private int     m_size   = 0;
  private int[]   m_array  = null;

  public BitVector(int size)
  {
    // Starting from size 0, resize allocates fresh zeroed words.
    resize(size);
  }

  public BitVector(int size, int[] data)
  {
    // data is expected to have exactly ceil(size/32) words, matching the array that resize just
    // made.
    resize(size);
    setData(data);
  }

  public String toString()
  {
    String ret = new String();

    if (m_array != null)
    {
      // Words are printed from the highest index down to index 0, separated by spaces.
      for (int i = m_array.length-1; i >= 0; --i)
      {
        ret = ret.concat(FixedPoint.maskToString(m_array[i], 32)).concat(" ");
      }
    }

    return ret;
  }

  public void resize(int size)
  {
    // Asking for the current size leaves the array untouched.
    if (m_size != size)
    {
      m_size = size;

      int newSize = 0;
      if (size > 0)
      {
        // Rounds up to whole words: 33 bits gives 32/32+1 = 2 words, 32 bits gives 1 word and 1
        // bit gives 1 word.
        newSize = ((size-1) / 32) + 1;
      }
      else
      {
        m_array = null;
      }

      if (newSize > 0)
      {
        int[] newarray = new int[newSize];

        int maxBlocksToCopy = 0;
        // Copies min(old, new) words: shrinking keeps the first newSize words, while growing keeps
        // every old word and leaves the added words zero.
        if (newSize < (m_array != null ? m_array.length:0))
        {
          maxBlocksToCopy = newSize;
        }
        else if (m_array != null)
        {
          maxBlocksToCopy = m_array.length;
        }

        for (int i = 0; i < maxBlocksToCopy; ++i)
        {
          newarray[i] = m_array[i];
        }

        m_array = newarray;
      }
    }
  }

  public void clear()
  {
    for (int i = 0; i<m_array.length; ++i)
    {
      m_array[i] = 0;
    }
  }


  public void setBit(int bit)
  {
    if (bit < 0 || bit >= m_size)
    {
      Log.i("HungryShark", "Assertion Failure: bit >= 0 && bit < m_size with msg: " + bit + " is out of bounds\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/BitVector.java[94]");
    }
    // bit >> 5 picks the word and bit & 31 the position, so bit 37 sets mask 1<<5 in word 1.
    m_array[bit >> 5] |= (1 << (bit & 31));
  }

  public boolean isBitSet(int bit)
  {
    if (bit < 0 || bit >= m_size)
    {
      Log.i("HungryShark", "Assertion Failure: bit >= 0 && bit < m_size with msg: " + bit + " is out of bounds\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/BitVector.java[102]");
    }
    return (m_array[bit >> 5] & (1 << (bit & 31))) != 0  ;
  }

  public void flipBit(int bit)
  {
    if (bit < 0 || bit >= m_size)
    {
      Log.i("HungryShark", "Assertion Failure: bit >= 0 && bit < m_size with msg: " + bit + " is out of bounds\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/BitVector.java[109]");
    }
    m_array[bit >> 5] ^= (1 << (bit & 31));
  }

  public void clearBit(int bit)
  {
    if (bit < 0 || bit >= m_size)
    {
      Log.i("HungryShark", "Assertion Failure: bit >= 0 && bit < m_size with msg: " + bit + " is out of bounds\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/BitVector.java[116]");
    }
    m_array[bit >> 5] &= (~(1 << (bit & 31)));
  }

  public void setData(int[] data)
  {
    // The length check only logs; the copy then runs over data.length entries.
    if (data.length != m_array.length)
    {
      Log.i("HungryShark", "Assertion Failure: data.length == m_array.length with msg: The source and dest data have different sizes\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/BitVector.java[123]");
    }

    for (int i=0; i<data.length; ++i)
    {
      m_array[i] = data[i];
    }
  }

  public int[] getData()
  {
    // Returns the backing array itself, so writes through it change this vector; the bulk
    // operations below read another vector this way.
    return m_array;
  }

  public int size()
  {
    return m_size;
  }


  // Returns true if any bits are set.
  public boolean anySet()
  {
    for (int i = 0; i<m_array.length; ++i)
    {
      if (m_array[i] != 0)
      {
        return true;
      }
    }

    return false;
  }

  // Returns true if no bits are set.
  public boolean noneSet()
  {
    for (int i = 0; i<m_array.length; ++i)
    {
      if (m_array[i] != 0)
      {
        return false;
      }
    }

    return true;
  }

  // Returns the index of the next set bit, -1 means no more bits.
  public int getNextSetBit(int from)
  {
    int index = from;

    // Scans one bit at a time from from, inclusive; calling again with the returned index plus one
    // walks every set bit.
    for (; index<m_size; ++index)
    {
      if (isBitSet(index))
      {
        return index;
      }
    }

    return -1;
  }


  // Performs a bitwise OR on this and another.
  public void performOR(BitVector rhs)
  {
    int[] rhsData = rhs.getData();

    // The mismatch only logs; the loop still indexes rhsData by this vector's word count.
    if (rhsData.length != m_array.length)
    {
      Log.i("HungryShark", "Assertion Failure: rhsData.length == m_array.length with msg: Must be of same size!\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/BitVector.java[175]");
    }

    for (int i = 0; i<m_array.length; ++i)
    {
      m_array[i] |= rhsData[i];
    }
  }

  // Performs a bitwise AND on this and another.
  public void performAND(BitVector rhs)
  {
    int[] rhsData = rhs.getData();

    if (rhsData.length != m_array.length)
    {
      Log.i("HungryShark", "Assertion Failure: rhsData.length == m_array.length with msg: Must be of same size!\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/BitVector.java[184]");
    }

    for (int i = 0; i<m_array.length; ++i)
    {
      m_array[i] &= rhsData[i];
    }
  }

  // Performs a bitwise XOR on this and another.
  public void performXOR(BitVector rhs)
  {
    int[] rhsData = rhs.getData();

    if (rhsData.length != m_array.length)
    {
      Log.i("HungryShark", "Assertion Failure: rhsData.length == m_array.length with msg: Must be of same size!\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/BitVector.java[193]");
    }

    for (int i = 0; i<m_array.length; ++i)
    {
      m_array[i] ^= rhsData[i];
    }
  }


  public void inverseIntersection(BitVector rhs)
  {
    // (a ^ b) & b equals b & ~a, so this keeps the bits set in rhs but not in this vector: 1100
    // with rhs 1010 gives 0110, then 0010.
    performXOR(rhs);
    performAND(rhs);
  }


  public void load(DataInputStream stream) throws IOException
  {
    // Reads the layout written by save: one int bit count, then ceil(count/32) words, all
    // big-endian as DataInputStream reads them.
    int size = stream.readInt();
    resize(size);

    for (int i = 0; i<m_array.length; ++i)
    {
      m_array[i] = stream.readInt();
    }
  }

  public void save(DataOutputStream stream) throws IOException
  {
    // The bit count goes first so load can size the array before reading the words.
    stream.writeInt(m_size);

    for (int i = 0; i<m_array.length; ++i)
    {
      stream.writeInt(m_array[i]);
    }
  }

}
