/*
 * Tracks the current character size of one station as three dot values: a column count, a
 * character height and a line-spacing height. It converts them to and from the caller's map mode.
 * setColumnCount picks a size from the capability list, and applySize derives the columns from
 * that size. setMaxHeight changes only the spacing, and the spacing never ends up below the
 * character height. The getters and setters lock the instance.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

import app.device.profile.CaptureCapabilities;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.List;
import java.util.ListIterator;

final class PrintMetrics implements OutputLog {

	@NonNull
	private final PrinterConfiguration configuration;

	private final Station station;

	private int columnCount;

	private int sizeHeight;

	private int maxHeight;

	PrintMetrics(Station station, @NonNull PrinterConfiguration config) {
		columnCount = Utility.computeColumnCount(config.getPrintingWidth().toDots(), config.getPrinterSpecification());
		sizeHeight = Utility.findPreferredSize(config.getPrinterSpecification()).getHeight();
		// The starting spacing is the character height plus 10 dots. For example, a 24-dot
		// character gives 34 dots.
		maxHeight = sizeHeight + 10;
		this.configuration = config;
		this.station = station;
	}

	private synchronized void applySize(@NonNull final Size size) {
		// The column count is the print width divided by the character width, rounded down. For
		// example, 576 dots / 12 gives 48 columns.
		columnCount = configuration.getPrintingWidth().toDots() / size.getWidth();
		sizeHeight = size.getHeight();
		// The spacing only grows here. A taller character raises it, and a shorter one keeps the
		// old value.
		if (sizeHeight > maxHeight) {
			maxHeight = sizeHeight;
		}
	}

	private synchronized static int computeLineCount(@NonNull PrinterConfiguration config, final int dotLine) {
		// The paper length in dots is inches times resolution, truncated. For example, 3.0 in at
		// 203 dpi gives 609 dots.
		int dots = (int) (config.getPrinterSpecification().getProfile().getLengthInches() * config.getResolution());
		if (dots == 0) {
			return 0;
		} else if (dots % dotLine == 0) {
			// An exact division adds one line and a remainder adds two. For example, 612 dots with
			// a 34-dot pitch gives 18 + 1 = 19 lines, and 609 dots gives 17 + 2 = 19.
			return dots / dotLine + 1;
		}
		return dots / dotLine + 2;
	}

	private int convertToDots(final int value, final int mapMode) {
		return Utility.toDeviceUnits(value, mapMode, configuration.getResolution());
	}

	private int convertFromDots(final int value, final int mapMode) {
		return Utility.toLogicalUnits(value, mapMode, configuration.getResolution());
	}

	synchronized int getCharsPerLine() {
		return getColumnCount();
	}

	synchronized int getColumnCount() {
		return columnCount;
	}

	synchronized int getLineHeight(final int mapMode) {
		return getHeightDotsFor(mapMode);
	}

	/**
	 * Always throws Illegal. The value and the map mode are ignored.
	 */
	synchronized void rejectSetting(int value, int mapMode) throws PosException {
        // サポートしない
        throw new PosException(ErrorCode.Illegal);
	}

	synchronized int getHeightDotsFor(final int mapMode) {
		return convertFromDots(sizeHeight, mapMode);
	}

	synchronized int getLineSpacing(final int mapMode) {
		return getMaxHeightDots(mapMode);
	}

	synchronized int getMaxHeightDots(final int mapMode) {
		return convertFromDots(maxHeight, mapMode);
	}

	synchronized void setMaxHeight(int value, int mapMode) throws PosException {
		// 16 〜 255 の範囲でなければパラメータエラー.
		int heightDots = convertToDots(value, mapMode);
		// The range is checked after conversion to dots, so the range of logical values that is
		// accepted depends on the map mode and the resolution.
		if (heightDots < 16 || heightDots > 255) {
			throw new PosException(ErrorCode.Illegal);
		}
		// A spacing below the character height is raised to it. For example, 20 dots with a 24-dot
		// character stores 24.
		maxHeight = Math.max(heightDots, sizeHeight);
	}

	synchronized int getSidewaysMaxChars() {
		return Utility.computeSidewaysMaxChars(configuration.getPrintingWidth().toDots(), getColumnCount(), configuration.getPrinterSpecification());
	}

	synchronized int getLineCount() {
		return Utility.countLines(configuration.getPrintingWidth().toDots(), maxHeight, configuration.getPrinterSpecification());
	}

	synchronized int getFeedLines() {
		return getPaperLineCount();
	}

	synchronized int getPaperLineCount() {
		return computeLineCount(configuration, maxHeight);
	}

	synchronized void setColumnCount(int column) throws PosException {
		// 桁数が1より低いときはエラー
		if (column < 1) {
			throw new PosException(ErrorCode.Illegal);
		}
		// 使用してよいサイズは、報告してよいリストと同じ
		final CaptureCapabilities capabilities = configuration.getPrinterSpecification().getCapabilities();
		final List<Size> sizes = capabilities.getSizes();
		// An exact column match is applied at once, and the first match in list order wins.
		for (Size size : sizes) {
			// 与えられた桁数がSizeの幅が表す桁数と等しいときは適用してOK.
			if (column == configuration.getPrintingWidth().toDots() / size.getWidth()) {
				applySize(size);
				return;
			}
		}
		// リストの先頭の桁数以下なら、リストから選ぶ
		if (column <= configuration.getPrintingWidth().toDots() / sizes.get(0).getWidth()) {
			// 末尾の桁数より小さい桁数が設定されたときは、末尾のものにする
			int maxColumn = configuration.getPrintingWidth().toDots() / sizes.get(sizes.size() - 1).getWidth();
			if (column < maxColumn) {
				applySize(sizes.get(sizes.size() - 1));
				return;
			}
			ListIterator<Size> iter = sizes.listIterator(sizes.size());
			Size selected = sizes.get(sizes.size() - 1);
			// Walks from the end and keeps a candidate with more columns than requested if the
			// current choice has too few columns or more than the candidate.
			while (iter.hasPrevious()) {
				Size candidate = iter.previous();
				int c = configuration.getPrintingWidth().toDots() / candidate.getWidth();
				// Example: the sizes give 48, 42 and 32 columns in list order, and 40 is
				// requested. The walk starts with 32 selected and skips it. At 42, the current
				// choice of 32 is below 40, so 42 is selected. At 48, the current 42 is neither
				// below 40 nor above 48, so 42 stays.
				if (column <= c) {
					if (column < c) {
						// 今選ばれているものが足りないか、より近ければ選び直し
						final Size area = selected;
						int current = configuration.getPrintingWidth().toDots() / area.getWidth();
						if (current < column || c < current) {
							selected = candidate;
						}
					}
				}
			}
			// 選ばれたものを設定する
			applySize(selected);
			return;
		}
		// 設定しようとした桁数が、サポートしている範囲外
		throw new PosException(ErrorCode.Illegal);
	}

	synchronized int getLineWidth(final int mapMode) {
		return getDotsForWidth(mapMode);
	}

	synchronized int getDotsForWidth(final int mapMode) {
		return convertFromDots(configuration.getPrintingWidth().toDots(), mapMode);
	}

	@NonNull
	synchronized Size getCurrentSize() {
		final List<Size> list = configuration.getPrinterSpecification().getCapabilities().getSizes();

		for (Size size : list) {
			// If two sizes give the same column count, the first one in the list is returned.
			if (configuration.getPrintingWidth().toDots() / size.getWidth() == columnCount) {
				return size;
			}
		}
		// Reached only when no listed size gives the stored column count. If the assertion
		// returns, the first listed size is used.
		Debug.raiseAssertion("ここにはこないはず");
		return list.get(0);
	}

	@Override
	public void outputToLogFile(String text) {

	}
}
