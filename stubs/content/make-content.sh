#!/usr/bin/env bash
# Builds the episode zips that the content server stand-in serves, from the committed episode
# sources: episodes/<seriesId>/<episodeId>/ (datalocalised.json and the episode's .mp3 or .mp4)
# becomes <seriesId>/<episodeId>.zip beside catalogue.json, holding those files flat (the app
# extracts entries by name without creating folders). Needs only the JDK's jar tool.
#
#   bash stubs/content/make-content.sh          build the zips (run by the build; under a second)
#   bash stubs/content/make-content.sh media    first remake each episode's media from its
#                                               tapescript lines and write the lines' start times
#                                               (ms) into its datalocalised.json, then build the
#                                               zips; needs jq, espeak-ng, lame and ffmpeg
#
# Media: the tapescript lines are spoken with espeak-ng, alternating two voices, 200 ms apart;
# audio episodes get <episodeId>.mp3 (lame, mono, 24 kbit/s), video episodes <episodeId>.mp4
# (ffmpeg: 320x180 test pattern at 10 frames/s, H.264, with the speech as AAC).
set -euo pipefail
cd "$(dirname "$0")"

make_media() {
	local dir=$1 episode=$2 type=$3 work
	work=$(mktemp -d)
	local count i text start=0 ms voice
	count=$(jq '.tapescript | length' "$dir/datalocalised.json")
	: > "$work/list.txt"
	local starts=()
	for ((i = 0; i < count; i++)); do
		text=$(jq -r ".tapescript[$i].text" "$dir/datalocalised.json")
		if ((i % 2 == 0)); then voice=en-us; else voice=en-gb+f3; fi
		espeak-ng -v "$voice" -s 185 -w "$work/line$i.wav" "$text"
		ffmpeg -v error -y -i "$work/line$i.wav" -af apad=pad_dur=0.2 -ar 22050 -ac 1 -c:a pcm_s16le "$work/seg$i.wav"
		echo "file 'seg$i.wav'" >> "$work/list.txt"
		starts+=("$start")
		ms=$(ffprobe -v error -show_entries format=duration -of csv=p=0 "$work/seg$i.wav" | awk '{printf "%d", $1 * 1000 + 0.5}')
		start=$((start + ms))
	done
	ffmpeg -v error -y -f concat -safe 0 -i "$work/list.txt" -c copy "$work/speech.wav"
	jq --argjson starts "$(printf '%s\n' "${starts[@]}" | jq -s .)" \
		'.tapescript |= [to_entries[] | .value + {start: $starts[.key]}]' \
		"$dir/datalocalised.json" > "$work/data.json"
	mv "$work/data.json" "$dir/datalocalised.json"
	rm -f "$dir"/*.mp3 "$dir"/*.mp4
	if [ "$type" = audio ]; then
		lame --quiet -m m -b 24 "$work/speech.wav" "$dir/$episode.mp3"
	else
		ffmpeg -v error -y -f lavfi -i "testsrc=size=320x180:rate=10" -i "$work/speech.wav" \
			-map 0:v -map 1:a -t "$(awk "BEGIN {print $start / 1000}")" \
			-c:v libx264 -preset veryslow -crf 36 -pix_fmt yuv420p -threads 1 \
			-c:a aac -b:a 24k -ac 1 -map_metadata -1 -fflags +bitexact -movflags +faststart \
			"$dir/$episode.mp4"
	fi
	rm -rf "$work"
}

for dir in episodes/*/*/; do
	dir=${dir%/}
	episode=$(basename "$dir")
	series=$(basename "$(dirname "$dir")")
	if [ "${1:-}" = media ]; then
		make_media "$dir" "$episode" "$(jq -r .mediaType "$dir/datalocalised.json")"
	fi
	mkdir -p "$series"
	cp "../../src/main/res/drawable/$series.png" "$series/icon.png"
	rm -f "$series/$episode.zip"
	args=()
	for file in "$dir"/*; do
		args+=(-C "$dir" "$(basename "$file")")
	done
	jar --create --no-manifest --file "$series/$episode.zip" "${args[@]}"
done
