#!/usr/bin/perl
# Rewrites unpacked AAR res/ trees in place so that Debian's aapt v1 (Android 10,
# linking against framework-res.apk of API 29) accepts them.
# usage: aapt-compat.pl FRAMEWORK_ATTR_LIST RESDIR...
#   FRAMEWORK_ATTR_LIST: one public android:attr name a line (from `aapt dump resources`)
# Rules:
#  - res/<type>-vNN dirs with NN > $AAPT_MAX_API (default 29) are dropped (they reference
#    API 30+ framework resources such as @android:color/system_accent1_*)
#  - values: <id name="x"/> -> <item type="id" name="x"/> (aapt2-only syntax)
#  - values: <dimen name="x">30%</dimen> -> <item name="x" type="dimen" format="fraction">
#  - values: <attr format=".." name="android:x"/> -> <attr name="android:x"/> ("already defined")
#  - values: <attr name="android:x"/> in a declare-styleable where the framework lacks x
#    (e.g. android:lStar, API 31) -> <attr name="android_x" format="..."/>: aapt then still
#    emits R.styleable.<Styleable>_android_x, the field the library's bytecode reads
#  - values: <item name="android:x"> in styles where the framework lacks x -> removed
#  - other XML: android:x="..." attributes where the framework lacks x -> removed;
#    "@id/x" -> "@+id/x" (aapt v1 rejects a reference to an id declared later in the file)
#  - <macro name="m">v</macro> (aapt2-only, material >= 1.7) -> removed, every @macro/m
#    in every res file replaced by v (macros may name macros: expanded repeatedly)
use strict;
use warnings;
use File::Find;
use File::Path qw(remove_tree);

my ($attrfile, @resdirs) = @ARGV;
open my $fh, '<', $attrfile or die "$attrfile: $!";
my %fw;
while (<$fh>) { chomp; $fw{$_} = 1 if length }
close $fh;
my $maxapi = $ENV{AAPT_MAX_API} // 29;
my $anyfmt = 'reference|string|color|dimension|boolean|integer|float|fraction';
my %changed;
my %macro;
my @files;

for my $res (@resdirs) {
  opendir my $dh, $res or next;
  for my $sub (readdir $dh) {
    next if $sub =~ /^\./;
    if ($sub =~ /-v(\d+)(?:-|$)/ && $1 > $maxapi) { remove_tree("$res/$sub"); $changed{"dropped $sub"}++; }
  }
  closedir $dh;
  find({ no_chdir => 1, wanted => sub { push @files, $_ if /\.xml$/ && -f $_ } }, $res);
}
# pass 1: collect macros
for my $f (grep { m{/values[^/]*/[^/]+$} } @files) {
  my $s = slurp($f);
  while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2 }
}
for (1 .. 10) {   # macros naming macros
  my $again = 0;
  for my $k (keys %macro) {
    $again++ if $macro{$k} =~ s{\@macro/(\w+)}{ exists $macro{$1} ? $macro{$1} : $& }ge;
  }
  last unless $again;
}
$changed{'macros expanded'} = scalar keys %macro if %macro;
# pass 2: rewrite
fix($_) for @files;
print STDERR "aapt-compat: $_ x$changed{$_}\n" for sort keys %changed;

sub attr_fix {
  my ($pre, $name, $post, $close) = @_;
  my $rest = "$pre$post";
  if ($fw{$name}) {
    if ($rest =~ /\bformat=/) {
      $rest =~ s/\s*\bformat="[^"]*"//g;
      $changed{'format removed from android:attr'}++;
    }
    return "<attr name=\"android:$name\"$rest$close>";
  }
  $changed{"android:$name -> android_$name"}++;
  $rest .= " format=\"$anyfmt\"" if $close eq '/' && $rest !~ /\bformat=/;
  return "<attr name=\"android_$name\"$rest$close>";
}

sub slurp {
  my $f = shift;
  local $/;
  open my $in, '<', $f or die "$f: $!";
  my $s = <$in>;
  close $in;
  return $s;
}

sub fix {
  my $f = shift;
  my $s = slurp($f);
  my $o = $s;
  if (%macro) {
    $s =~ s{<macro\s+name="[^"]+"\s*>.*?</macro>\s*}{}gs;
    $s =~ s{\@macro/(\w+)}{ exists $macro{$1} ? $macro{$1} : $& }ge;
  }
  if ($f =~ m{/values[^/]*/[^/]+$}) {
    $s =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    $s =~ s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    $s =~ s{<id\s+name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    $s =~ s{<attr\b([^>]*?)\s*\bname="android:(\w+)"([^>]*?)\s*(/?)>}{attr_fix($1, $2, $3, $4)}ge;
    $s =~ s{<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)}{
      $fw{$1} ? $& : do { $changed{"style item android:$1 removed"}++; '' } }gse;
  } else {
    # aapt v1 rejects forward references to ids declared later in the same file
    $s =~ s{"\@id/}{"\@+id/}g;
    $s =~ s{\s+android:(\w+)="[^"]*"}{
      $fw{$1} ? $& : do { $changed{"attribute android:$1 removed"}++; '' } }ge;
  }
  if ($s ne $o) {
    open my $out, '>', $f or die "$f: $!";
    print $out $s;
    close $out;
  }
}
