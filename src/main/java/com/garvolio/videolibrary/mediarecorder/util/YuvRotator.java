/*
 * Transforms NV21 frames, which hold a full-size luma plane followed by interleaved chroma pairs
 * at half resolution. Each method returns a new array of the same length whose image is height
 * wide and width tall.
 */
package com.garvolio.videolibrary.mediarecorder.util;

public final class YuvRotator
{
    public static byte[] rotateNv21Clockwise(byte[] inputBuffer, int width, int height)
    {
        int index = 0;
        byte[] output = new byte[width * height * 3 / 2];
        // Each source column, read from bottom to top, becomes an output row, which turns the luma
        // plane a quarter turn clockwise.
        for (int i = 0; i < width; ++i)
        {
            for (int j = height - 1; j >= 0; --j)
            {
                output[index++] = inputBuffer[j * width + i];
            }
        }
        // Chroma is filled from the end backwards, rightmost pair column first, keeping each
        // pair's byte order.
        int currentIndex = width * height * 3 / 2 - 1;

        for (int i = width - 1; i > 0; i -= 2)
        {
            for (int j = 0; j < height / 2; ++j)
            {
                output[currentIndex] = inputBuffer[width * height + j * width + i];
                --currentIndex;
                output[currentIndex] = inputBuffer[width * height + j * width + (i - 1)];
                --currentIndex;
            }
        }

        return output;
    }

    public static byte[] rotateNv21CounterClockwise(byte[] data, int width, int height)
    {
        byte[] tmpBuffer = new byte[width * height * 3 / 2];
        int uvStart;
        int uvHeight;
        if (width == 0 && height == 0)
        {
            uvHeight = 0;
            uvStart = 0;
        }
        else
        {
            uvStart = width * height;
            uvHeight = height >> 1;
        }
        int index = 0;

        // transpose the Y plane
        for (int j = 0; j < width; ++j)
        {
            int bufferIndex = 0;

            for (int k = 0; k < height; ++k)
            {
                tmpBuffer[index++] = data[bufferIndex + j];
                bufferIndex += width;
            }
        }

        // transpose the interleaved UV plane pair by pair
        for (int j = 0; j < width; j += 2)
        {
            int bufferIndex = uvStart;

            for (int k = 0; k < uvHeight; ++k)
            {
                tmpBuffer[index] = data[bufferIndex + j];
                tmpBuffer[index + 1] = data[bufferIndex + j + 1];
                index += 2;
                bufferIndex += width;
            }
        }

        // Reversing the transposed planes, luma byte by byte and chroma pair by pair, reflects the
        // image across its anti-diagonal: a 2x2 luma block a b / c d comes out as d b / c a.
        byte[] tmp = new byte[width * height * 3 / 2];
        int u = 0;

        for (int j = width * height - 1; j >= 0; --j)
        {
            tmp[u++] = tmpBuffer[j];
        }

        for (int j = width * height * 3 / 2 - 1; j >= width * height; j -= 2)
        {
            tmp[u++] = tmpBuffer[j - 1];
            tmp[u++] = tmpBuffer[j];
        }

        return tmp;
    }
}
