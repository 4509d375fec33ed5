/**
 * Radix-2 fast Fourier transform on complex values stored as interleaved real and imaginary
 * doubles, plus 2D transforms, a centred magnitude spectrum and a Fourier-space filter built on
 * it. initialize fills static twiddle tables and work buffers, so fft needs a prior initialize for
 * the same size (fft2D calls it itself) and calls must not overlap. fft2D transforms rows,
 * transposes, transforms rows again and transposes back.
 */
class Fft {
	private static int size, depth;
	private static int[] sizes;
	private static double[][] cos, sin, even, odd;
	private static double[][][] res;

	static void initialize(int size_) {
		size = size_;
		depth = 0;
		int count = 1;
		// depth is ceil(log2(size)), so size 8 gives 3; halves split evenly only for a power of
		// two.
		while (count < size) {
			count *= 2;
			depth++;
		}
		sizes = new int[depth];
		cos = new double[depth][size / 2];
		sin = new double[depth][size / 2];
		even = new double[depth][size];
		odd = new double[depth][size];
		// Kept per level and per branch so the odd half's recursion cannot overwrite the even
		// half's result.
		res = new double[2][depth][size * 2];
		int sr = size * 2;
		// For size 8 the levels hold 2, 4 and 8 points; each gets exp(-2 pi i j / sr) for its
		// first half.
		for (int i = depth - 1; i >= 0; i--) {
			sr /= 2;
			sizes[i] = sr;
			for (int j = 0; j < sr / 2; j++) {
				double theta = -2.0 * Math.PI * j / sr;
				cos[i][j] = Math.cos(theta);
				sin[i][j] = Math.sin(theta);
			}
		}
	}

	static double[] fft(double[] list) {
		// The returned array is a shared buffer that the next call overwrites, hence the clone in
		// fft2D.
		return loop(list, depth, 0);
	}

	static double[][] fft2D(double[][] list) {
		int sr = list.length;
		initialize(sr);
		double[][] temp = new double[sr][];
		for (int i = 0; i < sr; i++) {
			temp[i] = fft(list[i]).clone();
		}
		// Swaps whole complex entries, so the next row pass transforms the original columns; the
		// grid must be square.
		transpose(temp);
		for (int i = 0; i < sr; i++) {
			temp[i] = fft(temp[i]).clone();
		}
		transpose(temp);
		return temp;
	}

	static double[][] diffraction2D(double[][] list) {
		int sr = list.length;
		double[][] list2 = new double[sr][sr * 2];
		// alternating signs move the zero frequency to the centre of the result
		for (int i = 0; i < sr; i++) {
			for (int j = 0; j < sr; j++) {
				list2[i][2 * j] = list[i][j];
				list2[i][2 * j + 1] = 0;
				if (i % 2 == 1) {
					list2[i][2 * j] *= -1;
				}
				if (j % 2 == 1) {
					list2[i][2 * j] *= -1;
				}
			}
		}
		// For an 8x8 grid the zero frequency lands at (4, 4).
		list2 = fft2D(list2);
		double[][] dif = new double[sr][sr];
		for (int i = 0; i < sr; i++) {
			for (int j = 0; j < sr; j++) {
				dif[i][j] = Math.sqrt(
						list2[i][2 * j] * list2[i][2 * j] + list2[i][2 * j + 1] * list2[i][2 * j + 1]);
			}
		}
		return dif;
	}

	static double[][] filter2D(double[][] list, int peakX, int peakY, int window) {
		int sr = list.length;
		double[][] list2 = new double[sr][sr * 2];
		for (int i = 0; i < sr; i++) {
			for (int j = 0; j < sr; j++) {
				list2[i][2 * j] = list[i][j];
				list2[i][2 * j + 1] = 0;
				if (i % 2 == 1) {
					list2[i][2 * j] *= -1;
				}
				if (j % 2 == 1) {
					list2[i][2 * j] *= -1;
				}
			}
		}
		list2 = fft2D(list2);
		// keep only the centre and the two symmetric peaks, clear everything else
		for (int i = 0; i < sr; i++) {
			for (int j = 0; j < sr; j++) {
				// An entry survives within window of the centre, the peak, or its mirror (sr -
				// peakX, sr - peakY); sr 64 and peak (40, 32) give mirror (24, 32).
				if (((i - sr / 2) * (i - sr / 2) + (j - sr / 2) * (j - sr / 2) >= window * window)
						&& ((i - peakX) * (i - peakX) + (j - peakY) * (j - peakY) >= window * window)
						&& ((i - sr + peakX) * (i - sr + peakX) + (j - sr + peakY) * (j - sr + peakY) >= window * window)) {
					list2[i][2 * j] = 0;
					list2[i][2 * j + 1] = 0;
				}
			}
		}
		// The second transform returns to real space with a factor of sr*sr not divided out;
		// taking the magnitude also drops the alternating signs.
		list2 = fft2D(list2);
		double[][] filt = new double[sr][sr];
		for (int i = 0; i < sr; i++) {
			for (int j = 0; j < sr; j++) {
				// The second forward transform maps n to (N - n) mod N, so the result is written
				// back through the same map to restore the original orientation.
				filt[(sr - i) % sr][(sr - j) % sr] = Math.sqrt(
						list2[i][2 * j] * list2[i][2 * j] + list2[i][2 * j + 1] * list2[i][2 * j + 1]);
			}
		}
		return filt;
	}

	private static double[] loop(double[] list, int location, int trans) {
		int sr = sizes[--location];
		double[] evenList = even[location], oddList = odd[location];
		for (int i = 0; i < sr / 2; i++) {
			evenList[2 * i] = list[4 * i];
			evenList[2 * i + 1] = list[4 * i + 1];
			oddList[2 * i] = list[4 * i + 2];
			oddList[2 * i + 1] = list[4 * i + 3];
		}
		// At level 0 each half holds one complex value, its own transform.
		double[] f0 = location == 0 ? evenList : loop(evenList, location, 0);
		double[] f1 = location == 0 ? oddList : loop(oddList, location, 1);
		double[] f = res[trans][location];
		double[] cosList = cos[location], sinList = sin[location];
		// Output k is E[k] + w*O[k] and k + sr/2 is E[k] - w*O[k]; an offset of sr doubles is sr/2
		// complex values.
		for (int i = 0; i < sr / 2; i++) {
			double t1 = cosList[i] * f1[2 * i] - sinList[i] * f1[2 * i + 1];
			f[2 * i] = f0[2 * i] + t1;
			f[2 * i + sr] = f0[2 * i] - t1;
			double t2 = sinList[i] * f1[2 * i] + cosList[i] * f1[2 * i + 1];
			f[2 * i + 1] = f0[2 * i + 1] + t2;
			f[2 * i + 1 + sr] = f0[2 * i + 1] - t2;
		}
		return f;
	}

	static void transpose(double[][] list) {
		int sr = list.length;
		for (int i = 0; i < sr; i++) {
			for (int j = 0; j < i; j++) {
				double d0 = list[i][2 * j], d1 = list[i][2 * j + 1];
				list[i][2 * j] = list[j][2 * i];
				list[i][2 * j + 1] = list[j][2 * i + 1];
				list[j][2 * i] = d0;
				list[j][2 * i + 1] = d1;
			}
		}
	}
}
