#!/usr/bin/env python3
"""Keeps the build's list of files that don't compile yet: finds the largest set of src/main/java files
(Java and Kotlin) and src/test/java tests that compile together.

usage: python3 build-tools/fixpoint.py . report [PART ...]   errors of every file compiled together, nothing
                                                             excluded, for the files of the given parts (P1..P10)
       python3 build-tools/fixpoint.py . apply               rewrites the pom's excludes, Kotlin list and
                                                             testExcludes, and the README's left-out list
Parts are read from ../shared/parts/Pn.txt beside the checkout. README entries whose reason is not
"does not compile yet" stay out for good. Needs a `mvn -B test` run first (AARs, R, Kotlin compiler).
"""
import os, re, subprocess, sys, glob, zipfile, shutil, collections

wt = os.path.abspath(sys.argv[1]); mode = sys.argv[2]; parts_arg = sys.argv[3:]
src = os.path.join(wt, 'src/main/java')
work = os.path.join(wt, 'target/fixpoint')
ALL = os.path.expanduser('~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar')
M2 = os.path.expanduser('~/.m2/repository/')
KC = ':'.join(M2 + j for j in (
    'org/jetbrains/kotlin/kotlin-compiler-embeddable/2.2.21/kotlin-compiler-embeddable-2.2.21.jar',
    'org/jetbrains/kotlin/kotlin-stdlib/2.2.21/kotlin-stdlib-2.2.21.jar', 'org/jetbrains/annotations/13.0/annotations-13.0.jar',
    'org/jetbrains/kotlin/kotlin-script-runtime/2.2.21/kotlin-script-runtime-2.2.21.jar',
    'org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
    'org/jetbrains/kotlin/kotlin-daemon-embeddable/2.2.21/kotlin-daemon-embeddable-2.2.21.jar',
    'org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar'))

class Parts(dict):
    def get(self, f, default=None):
        if f in self: return self[f]
        fq = re.sub(r'\.(java|kt)$', '', f).replace('/', '.')
        if fq in OWNER: return OWNER[fq]
        d = os.path.dirname(f)
        c = collections.Counter(v for k, v in self.items() if os.path.dirname(k) == d)
        return c.most_common(1)[0][0] if c else 'P2'

OWNER = {}
SHARED = os.path.join(os.path.dirname(wt), 'shared')
if os.path.exists(os.path.join(SHARED, 'ownership.tsv')):
    for l in open(os.path.join(SHARED, 'ownership.tsv')):
        c = l.rstrip('\n').split('\t')
        if len(c) > 2 and re.match(r'P\d+$', c[2]): OWNER[c[1]] = c[2]
part_of = Parts()
for i in range(1, 11):
    for l in open(os.path.join(SHARED, 'parts', f'P{i}.txt')):
        l = l.strip()
        if l.startswith('src/main/java/'):
            part_of[l[14:]] = f'P{i}'

def run(cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)

def prepare():
    r = run(['mvn', '-B', '-q', '-o', 'generate-sources'], cwd=wt)
    if r.returncode:
        print(r.stdout[-3000:], r.stderr[-2000:]); sys.exit(1)
    os.makedirs(work, exist_ok=True)
    jars = []
    aardir = os.path.join(work, 'aarjars'); os.makedirs(aardir, exist_ok=True)
    for aar in glob.glob(os.path.join(wt, 'target/aar/main/*.aar')):
        out = os.path.join(aardir, os.path.basename(aar)[:-4] + '.jar')
        if not os.path.exists(out):
            with zipfile.ZipFile(aar) as z:
                if 'classes.jar' in z.namelist():
                    open(out, 'wb').write(z.read('classes.jar'))
        if os.path.exists(out): jars.append(out)
    cp = run(['mvn', '-B', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + work + '/cp.txt',
              '-Dmdep.includeScope=compile'], cwd=wt)
    deps = [j for j in open(work + '/cp.txt').read().strip().split(':') if j.endswith('.jar')]
    return ':'.join(jars + deps + [ALL])

def rel(p):
    p = os.path.abspath(os.path.join(os.getcwd(), p))
    return p[len(src) + 1:] if p.startswith(src + '/') else None

def permanent():
    """README entries left out for a reason other than not compiling yet."""
    keep = set()
    for l in open(os.path.join(wt, 'README.md')).read().partition('## Files left out of the build')[2].splitlines():
        m = re.match(r'- `([^`]+\.(?:java|kt))`(?: \(Kotlin\))?: (.*)', l)
        if m and 'does not compile yet' not in m.group(2):
            keep.add(m.group(1))
    return keep

def extra_sources():
    return [p for p in glob.glob(wt + '/stubs/**/*.java', recursive=True)] + \
           [p for p in glob.glob(wt + '/target/generated-sources/r/**/*.java', recursive=True)]

def kotlinc(cp, kts, javas):
    out = os.path.join(work, 'kout'); shutil.rmtree(out, ignore_errors=True); os.makedirs(out)
    if not kts: return set(), out, ''
    args = ['java', '-Xmx3g', '-cp', KC, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib', '-no-reflect',
            '-nowarn', '-Xnullability-annotations=@android.annotation:ignore', '-jvm-target', '17', '-d', out, '-cp', cp,
            '-Xjava-source-roots=' + ','.join([src, wt + '/stubs', wt + '/target/generated-sources/r'])] + [os.path.join(src, k) for k in kts]
    r = run(args)
    bad = set()
    for m in re.finditer(r'(?m)^(?:e: )?(?:file://)?([^:\s]+\.kt):\d+:\d+:? error', r.stdout + r.stderr):
        f = rel(os.path.join(os.getcwd(), m.group(1)))
        if f: bad.add(f)
    if r.returncode and not bad:
        print('kotlinc failed without file errors:', (r.stdout + r.stderr)[-2000:]); bad = set(kts)
    return bad, out, r.stdout + r.stderr

def javac(cp, javas, kout, flow=False):
    out = os.path.join(work, 'jout'); shutil.rmtree(out, ignore_errors=True); os.makedirs(out)
    lst = os.path.join(work, 'files.txt')
    open(lst, 'w').write('\n'.join([os.path.join(src, j) for j in javas] + extra_sources()))
    args = ['javac', '-J-Xmx4g', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000', '-d', out, '-proc:none',
            '-cp', kout + ':' + cp, '-sourcepath', '']
    if flow: args += ['-XDshould-stop.ifError=FLOW']
    r = run(args + ['@' + lst])
    bad = set(); other = []
    for m in re.finditer(r'(?m)^(/[^:\s]+\.java):\d+: error', r.stdout + r.stderr):
        f = rel(m.group(1))
        if f: bad.add(f)
        else: other.append(m.group(1))
    return bad, other, r.stdout + r.stderr

def main():
    cp = prepare()
    perm = permanent()
    allj = sorted(rel(p) for p in glob.glob(src + '/**/*.java', recursive=True))
    allk = sorted(rel(p) for p in glob.glob(src + '/**/*.kt', recursive=True))
    J = [j for j in allj if j not in perm]; K = [k for k in allk if k not in perm]
    if mode == 'report':
        want = set(parts_arg) or None
        kb, kout, klog = kotlinc(cp, K, J)
        jb, other, jlog = javac(cp, J, kout, flow=True)
        sel = lambda f: want is None or part_of.get(f) in want
        show = False
        for line in (klog + '\n' + jlog).splitlines(keepends=False):
            m = re.match(r'(?:e: )?(?:file://)?(\S+?\.(?:java|kt)):\d+', line)
            if m:
                f = rel(m.group(1)); show = f is None or sel(f)
            if show: print(line)
        print(f'# kotlin files with errors: {len(kb)}; java files with errors: {len(jb)}; stubs/R errors: {len(set(other))}')
        for p in sorted(want or ['all']):
            fs = [f for f in sorted(jb | kb) if want is None or part_of.get(f) == p]
            print(f'# {p}: {len(fs)} files with errors')
        return
    J, K = set(J), set(K)
    for it in range(40):
        kb, kout, klog = kotlinc(cp, sorted(K), sorted(J))
        if kb:
            K -= kb; print(f'iter {it}: kotlin -{len(kb)}'); continue
        jb, other, jlog = javac(cp, sorted(J), kout)
        if other:
            print('errors outside src/main/java (stubs or R):'); print(jlog[-4000:]); sys.exit(1)
        if not jb:
            break
        J -= jb; print(f'iter {it}: java -{len(jb)} (left {len(J)})')
    print(f'compiles: {len(J)} java of {len(allj)}, {len(K)} kotlin of {len(allk)}')
    tex = test_fixpoint(cp, os.path.join(work, 'jout') + ':' + kout)
    apply(set(allj) - J - perm, K, set(allk) - K - perm, perm, tex)

def test_fixpoint(cp, mains):
    tsrc = os.path.join(wt, 'src/test/java')
    T = set(os.path.relpath(p, tsrc) for p in glob.glob(tsrc + '/**/*.java', recursive=True))
    run(['mvn', '-B', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + work + '/tcp.txt',
         '-Dmdep.includeScope=test'], cwd=wt)
    tcp = ':'.join(j for j in open(work + '/tcp.txt').read().strip().split(':') if j.endswith('.jar'))
    all_t = set(T)
    while T:
        out = os.path.join(work, 'tout'); shutil.rmtree(out, ignore_errors=True); os.makedirs(out)
        r = run(['javac', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-proc:none', '-d', out, '-sourcepath', '',
                 '-cp', mains + ':' + cp + ':' + tcp] + [os.path.join(tsrc, t) for t in sorted(T)])
        bad = set(os.path.relpath(m, tsrc) for m in re.findall(r'(?m)^(/[^:\s]+\.java):\d+: error', r.stdout + r.stderr))
        if not bad: break
        T -= bad
    print(f'tests that compile: {len(T)} of {len(all_t)}')
    return sorted(all_t - T)

def apply(jex, kin, kex, perm, tex):
    pom = open(os.path.join(wt, 'pom.xml')).read()
    def block(p, items):
        return f'            <!-- {p} -->\n' + ''.join(f'            <exclude>{f}</exclude>\n' for f in items)
    bp = collections.defaultdict(list)
    for f in sorted(jex | {j for j in perm if j.endswith('.java')}): bp[part_of.get(f, 'P2')].append(f)
    new = ''.join(block(f'P{i}', bp[f'P{i}']) for i in range(1, 11))
    pom = re.sub(r'(<excludes>\n)(?:\s*<!-- P\d+ -->\n|\s*<exclude>[^\n]*</exclude>\n)+',
                 lambda m: m.group(1) + new, pom, count=1)
    kp = collections.defaultdict(list)
    for f in sorted(kin): kp[part_of.get(f, 'P2')].append(f)
    kl = ''.join(f'                <!-- {p} -->\n' + ''.join(
        f'                <sourceDir>${{project.basedir}}/src/main/java/{f}</sourceDir>\n' for f in kp[p])
        for p in sorted(kp, key=lambda s: int(s[1:])))
    pom = re.sub(r'(<sourceDir>\$\{project.build.directory\}/generated-sources/r</sourceDir>\n)(?:\s*<!-- P\d+ -->\n|\s*<sourceDir>\$\{project.basedir\}/src/main/java/[^\n]*\n)*',
                 lambda m: m.group(1) + kl, pom, count=1)
    tl = ''.join(f'            <testExclude>{t}</testExclude>\n' for t in tex)
    pom = re.sub(r'(<testExcludes>\n)(?:\s*<!--[^\n]*-->\n|\s*<testExclude>[^\n]*</testExclude>\n)*', lambda m: m.group(1) + tl, pom, count=1)
    open(os.path.join(wt, 'pom.xml'), 'w').write(pom)
    # README: per part, keep permanent entries, list the rest as not compiling yet
    rd = open(os.path.join(wt, 'README.md')).read()
    head, sep, tail = rd.partition('## Files left out of the build')
    reasons = {}
    for l in tail.splitlines():
        m = re.match(r'- `([^`]+)`(?: \(Kotlin\))?: (.*)', l)
        if m: reasons[m.group(1)] = l
    intro, _, _ = tail.partition('\n### P1')
    out = [intro.rstrip('\n') + '\n']
    for i in range(1, 11):
        p = f'P{i}'
        fs = sorted(f for f in (jex | kex | perm) if part_of.get(f, 'P2') == p)
        out.append(f'\n### {p}\n\n')
        for f in fs:
            if f in perm: out.append(reasons[f] + '\n')
            else: out.append(f'- `{f}`' + (' (Kotlin)' if f.endswith('.kt') else '') + ': does not compile yet\n')
    open(os.path.join(wt, 'README.md'), 'w').write(head + sep + ''.join(out))

main()
